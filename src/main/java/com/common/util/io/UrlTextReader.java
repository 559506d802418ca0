/*
 * Fetches the body behind a URL and decodes it with the given charset into compact text: each line
 * is trimmed, blank lines are dropped and the rest are joined with CRLF. Any exception yields
 * null.
 */
package com.common.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

public class UrlTextReader {
    public static String fetchText(String url, String charset) {
        StringBuffer sb = new StringBuffer();
        InputStream is;
        Reader rd = null;
        try {
            URL url1 = new URL(url);// 创建 URL 对象
            URLConnection conn = url1.openConnection();// 建立连接
            is = conn.getInputStream();
            rd = new BufferedReader(new InputStreamReader(is, charset));// 按指定编码读取内容
            String line = null;
            // Reads to the end of the body: what has arrived so far may be only the headers.
            while ((line = ((BufferedReader) rd).readLine()) != null) {
                // Example: lines " a ", "" and "b" append "a\r\nb\r\n", and the final trim then
                // removes the trailing CRLF to give "a\r\nb".
                line = line.trim();
                if (line.length() != 0)
                    sb.append(line + "\r\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;	// 读取失败：不把残缺的文本当作结果
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and the connection's
            // stream; a failure while closing is ignored.
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString().trim();
    }
 

}
