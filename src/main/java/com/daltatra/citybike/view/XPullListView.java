/*
 * Subclass of XListView that adds no behaviour of its own, only the two-argument constructor and a
 * listener interface extending XListView's.
 */
package com.daltatra.citybike.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与XListView相同的下拉刷新列表（其他界面使用的名称）。
 */
public class XPullListView extends XListView {

	public XPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
