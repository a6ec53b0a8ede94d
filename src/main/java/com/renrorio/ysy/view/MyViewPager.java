/*
 * ViewPager subclass whose only constructor is the one used when inflating from a layout.
 */
package com.renrorio.ysy.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 活动图片的 ViewPager，由布局创建
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
