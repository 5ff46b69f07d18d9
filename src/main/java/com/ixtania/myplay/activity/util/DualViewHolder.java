/*
 * Abstract base that keeps two views, set once in its constructor; subclasses read the first
 * through getFirstView.
 */
package com.ixtania.myplay.activity.util;

import android.view.View;

public abstract class DualViewHolder {
	
	private final View firstView;
	private final View secondView;
	
	public DualViewHolder(View firstView, View secondView) {
		super();
		this.firstView = firstView;
		this.secondView = secondView;
	}

	protected View getFirstView() {
		return firstView;
	}
	
}
