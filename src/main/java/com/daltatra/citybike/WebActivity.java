/*
 * Shows the web page given by the path extra in a WebView, with JavaScript on, a back button that
 * finishes the screen, and a title taken from the intent.
 */
package com.daltatra.citybike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltatra.citybike.base.BaseActivity;

/**
 * 网页显示界面
 */
public class WebActivity extends BaseActivity
{
	private ImageButton mBtnBack;
	private TextView mTxtTitle;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		inIt();
	}

	private void inIt()
	{
		mBtnBack = (ImageButton) findViewById(R.id.img_back);
		mTxtTitle = (TextView) findViewById(R.id.txt_back);
		mWebView = (WebView) findViewById(R.id.webview);
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		String title = intent.getStringExtra("title");
		String cname = intent.getStringExtra("cname");
		// cname takes precedence over title; with neither, the title view keeps the text from its
		// layout.
		if (cname != null)
		{
			mTxtTitle.setText(cname);
		} else if (title != null)
		{
			mTxtTitle.setText(title);
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接在本界面打开
		mWebView.setWebViewClient(new WebViewClient());
		// Without a path extra, the WebView stays blank.
		if (path != null)
		{
			mWebView.loadUrl(path);
		}
		mBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
