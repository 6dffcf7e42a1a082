/*
 * Slides the newly selected tab's content in over 300 ms, from the right when the new index is
 * higher and from the left when it is lower; switching stays unanimated until initSwitchAnimation
 * sets a positive width.
 */
package com.cyvetix.walktravel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * 带切换动画的TabHost：新标签页按切换方向从屏幕一侧滑入
 */
public class ImprovedTabHost extends TabHost {

	private int screenWidth = 0;

	public ImprovedTabHost(Context context) {
		super(context);
	}

	public ImprovedTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 启用切换动画，滑动距离为屏幕宽度（像素）
	 */
	public void initSwitchAnimation(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	@Override
	public void setCurrentTab(int index) {
		// Read before super switches tabs because it decides the direction; reselecting the
		// current tab leaves the indices equal and plays nothing.
		int current = getCurrentTab();
		super.setCurrentTab(index);
		View view = getCurrentView();
		if (screenWidth > 0 && view != null && getCurrentTab() != current) {
			// 向右侧的标签切换时从右边滑入，反之从左边滑入
			TranslateAnimation animation = new TranslateAnimation(
					getCurrentTab() > current ? screenWidth : -screenWidth, 0, 0, 0);
			animation.setDuration(300);
			view.startAnimation(animation);
		}
	}
}
