/*
 * Told when an HScrollView scrolls, so another view can follow it.
 */
package com.belrania.app.view;

public interface OnScrollChangedListener {
	void onScrollChanged(HScrollView scroll, int x, int y, int oldx, int oldy);
}
