/*
 * Holds global width and height scale factors for the screen, plus a helper that swaps a file
 * extension.
 */
package com.zalneren;

import android.util.DisplayMetrics;

public final class DisplayScale {

	public static float widthScale = 0;
	public static float heightScale = 0;
	
	/**
	 * Keeps everything before the last dot, so ("a/b.txt", ".mp3") gives "a/b.mp3". The path must
	 * contain a dot.
	 */
	public static String replaceExtension(String path, String newExt) {
		int dot = path.lastIndexOf( "." );
		String baseName = path.substring(0,  dot );
		String newName = baseName + newExt;
		return newName;
	}
	
	public static void computeScale(DisplayMetrics dm) {
		int hp, wp;
		wp = dm.widthPixels;
		hp = dm.heightPixels;
		// the shorter side is scaled against 752, the longer one against 1280
		if ( hp <= wp ) {
			int n = wp;
			wp = hp;
			hp = n;
		}
		widthScale = ((float)wp) / 752.0F;
		heightScale = ((float)hp) / 1280.0F;
	}
	
}
