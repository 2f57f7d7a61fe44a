/*
 * After each layout pass, every registered listener is called in the order it was added. Listeners
 * are called after super.onLayout, so the children already sit at their final positions, and the
 * shown code has no way to remove them.
 */
package com.solnenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that tells its listeners each time it has laid out its children.
 */
public class MyLinearLayout extends LinearLayout {
	private List<MyLayoutChangeListener> listeners = new ArrayList<MyLayoutChangeListener>();

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addMyLayoutChangeListener(MyLayoutChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (MyLayoutChangeListener listener : listeners)
			listener.onLayoutChange();
	}

	public static interface MyLayoutChangeListener {
		public void onLayoutChange();
	}
}
