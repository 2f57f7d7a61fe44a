package com.solnenix.utils;

import android.content.Context;

public class PixelFormat {
	/**
	 * dp to pixels by the display density, rounded to the nearest pixel.
	 */
	public static int formatDipToPx(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
