/*
 * Main tabbed screen. It builds four tabs, each with a custom indicator view and a separate
 * activity hosted through an intent, and it registers itself with SysApplication. The info tab's
 * label is kept so that showNewInfo can add or remove a marker drawable on its right, by comparing
 * two times read from LoginService. This check runs at creation and again whenever mHandler
 * receives message 1.
 */
package com.daltatra.citybike;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daltatra.citybike.util.DateUtils;
import com.daltatra.citybike.util.LoginService;
import com.daltatra.citybike.util.SysApplication;

/**
 * 主界面：地图、资讯、排行、我的 四个标签
 */
public class TabHostActivity extends TabActivity
{
	private TabHost mTabHost;
	// 资讯标签的文字，有新资讯时显示标记
	private TextView mTxtInfo;
	/**
	 * Source of the newest-info time and the read time compared in showNewInfo.
	 */
	private LoginService service;

	// 1：资讯已读，重新判断资讯标签的新消息标记
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				showNewInfo();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_tabhost);
		service = new LoginService(this);
		mTabHost = getTabHost();
		addTab("map", "地图", R.drawable.tab_map_selector, MapActivity.class);
		mTxtInfo = addTab("info", "资讯", R.drawable.tab_info_selector, InformationActivity.class);
		addTab("rank", "排行", R.drawable.tab_rank_selector, RankActivity.class);
		addTab("profile", "我的", R.drawable.tab_profile_selector, MeActivity.class);
		// Sets the initial marker state; it needs mTxtInfo, so it runs after the info tab exists.
		showNewInfo();
	}

	/**
	 * Inflates a fresh tab layout for each tab, sets the icon and label, and attaches an intent
	 * for cls as content. It returns the label so the caller can decorate it later.
	 */
	private TextView addTab(String tag, String text, int icon, Class<?> cls)
	{
		View view = LayoutInflater.from(this).inflate(R.layout.tab, null);
		ImageView mImgIcon = (ImageView) view.findViewById(R.id.tab_iv_icon);
		TextView mTxtText = (TextView) view.findViewById(R.id.tab_tv_text);
		mImgIcon.setImageResource(icon);
		mTxtText.setText(text);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(view)
				.setContent(new Intent(this, cls)));
		return mTxtText;
	}

	/**
	 * 最新资讯时间晚于已读时间时，资讯标签显示新消息标记
	 */
	private void showNewInfo()
	{
		String newTime = service.initNewInfoTime();
		String updateTime = service.initUpdateTime();
		// If either time is missing, the marker is cleared rather than shown.
		if (newTime != null && updateTime != null && DateUtils.isAfter(newTime, updateTime))
		{
			mTxtInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_info, 0);
		} else
		{
			mTxtInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
}
