/*
 * Converts density-independent pixels to pixels for the screen the context shows on.
 */
package com.belrania.app.utils;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
