/*
 * A horizontal scroll view that reports each scroll to its listener. It takes a drag only when the
 * gesture detector calls it sideways, and leaves up-and-down drags to the scroll view around it.
 */
package com.belrania.app.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HScrollView extends HorizontalScrollView {
	private GestureDetector detector;
	private OnScrollChangedListener listener;

	public HScrollView(Context context, GestureDetector detector) {
		super(context);
		this.detector = detector;
	}

	public void setListener(OnScrollChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev) && detector.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
