/*
 * Profile tab screen: inflates its layout, then puts a new MeFragment into the R.id.fragment
 * container through fm from BaseActivity.
 */
package com.daltatra.citybike;

import android.os.Bundle;

import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.fragment.MeFragment;

/**
 * “我的”标签，承载 MeFragment
 */
public class MeActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		fm.beginTransaction().replace(R.id.fragment, new MeFragment()).commit();
	}
}
