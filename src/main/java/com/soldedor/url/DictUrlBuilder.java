/*
 * Builds a lookup URL by appending the input, percent-encoded with Uri.encode, to a fixed base
 * ending in w=.
 */
package com.soldedor.url;

import android.net.Uri;

import app.download.StringMapper;

/**
 * @Description:此类用于：引文典url地址设置
 *
 */
public class DictUrlBuilder implements StringMapper{
	private final String baseUrl = "http://dict-co.iciba.com/api/dictionary.php?w=";
	private final String charset = "UTF-8";
	@Override
	public String convert(String input) {
		StringBuilder sb = new StringBuilder();
		// For example, "hello world" becomes ...w=hello%20world.
		sb.append(baseUrl).append(Uri.encode(input));
		return sb.toString();
	}

}
