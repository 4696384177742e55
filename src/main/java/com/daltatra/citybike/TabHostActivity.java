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

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：地图、资讯、排行、我的 四个标签
 */
public class TabHostActivity extends TabActivity implements TabHost.OnTabChangeListener
{
	private TabHost mTabHost;
	private List<TextView> mTabTexts = new ArrayList<TextView>();
	// 资讯标签的文字，有新资讯时显示标记
	private TextView mTxtInfo;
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
		mTabHost.setOnTabChangedListener(this);
		onTabChanged("map");
		showNewInfo();
	}

	private TextView addTab(String tag, String text, int icon, Class<?> cls)
	{
		View view = LayoutInflater.from(this).inflate(R.layout.tab, null);
		ImageView mImgIcon = (ImageView) view.findViewById(R.id.tab_iv_icon);
		TextView mTxtText = (TextView) view.findViewById(R.id.tab_tv_text);
		mImgIcon.setImageResource(icon);
		mTxtText.setText(text);
		mTxtText.setTag(tag);
		mTabTexts.add(mTxtText);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(view)
				.setContent(new Intent(this, cls)));
		return mTxtText;
	}

	@Override
	public void onTabChanged(String tabId)
	{
		for (TextView text : mTabTexts)
		{
			int color = text.getTag().equals(tabId) ? R.color.tab_select_text_color
					: R.color.tab_unselect_text_color;
			text.setTextColor(getResources().getColor(color));
		}
	}

	/**
	 * 最新资讯时间晚于已读时间时，资讯标签显示新消息标记
	 */
	private void showNewInfo()
	{
		String newTime = service.initNewInfoTime();
		String updateTime = service.initUpdateTime();
		if (newTime != null && updateTime != null && DateUtils.isBefore(newTime, updateTime))
		{
			mTxtInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_info, 0);
		} else
		{
			mTxtInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
}
