/*
 * Shows three ranking lists (yesterday, regional and overall), all fetched by one request, and
 * sends taps either to a detail screen or to a screenshot share. onCreate binds the views through
 * inIt, then getMeRank sends a Volley request. Its listener parses the JSON into RankData, stores
 * the three lists in fields and posts message 1, so handleMessages binds the adapters on the
 * handler's thread. The share path reads the window's decor view on a worker thread and posts
 * message 0, and the bitmap is taken from that view in handleMessages. rankUrl keeps the last
 * request URL so the timeout dialog can send it again.
 */
package com.daltatra.citybike;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.daltatra.citybike.adapter.RankAdapter;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.entity.Rank;
import com.daltatra.citybike.entity.RankData;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.LoginService;
import com.daltatra.citybike.util.PaseJsonForGson;
import com.daltatra.citybike.util.PrintScreen;
import com.daltatra.citybike.util.UserAlertDialogUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class RankActivity extends BaseActivity{

	private ImageView mBtnPrint;
	private RelativeLayout mBtnYesterday;
	private RelativeLayout mBtnCountry;
	private RelativeLayout mBtnAll;
	private RelativeLayout mLoadingLayout;
	private ListView mLstRed;
	private ListView mLstGre;
	private ListView mLstBlue;
	private TextView mTxtShowCountry;

	private View view;
	private LoginService service;
	private  String nickName;
	private String country;
	private String rankUrl;

	/**
	 * Filled by ResponseListener and read by handleMessages case 1; a null list leaves its
	 * ListView without an adapter.
	 */
	private ArrayList<Rank> mdayrank; 
	private ArrayList<Rank>dayregionrank;
	private ArrayList<Rank>allrank; 

	private Bitmap mBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		// inIt must run first because it creates service, reads country and binds mLoadingLayout,
		// which getMeRank uses.
		inIt();
		// With a stored region the request is filtered by it, URL-encoded so that non-ASCII region
		// names fit the query string; an empty or null region uses the unfiltered endpoint.
		if(country!=null&&!country.equals("")){
			getMeRank("http://203.0.113.10:16420/sxtd.bike2.01/ranking.do?region="+URLEncoder.encode(country));
		}else{
			getMeRank("http://203.0.113.10:16420/sxtd.bike2.01/ranking.do?");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a region saved on another screen appears in the label
		// without recreating the activity.
		country=service.initCountry();
		if(country!=null&&!country.equals("")){
			mTxtShowCountry.setText(country);
		}else{
			mTxtShowCountry.setText("未设置");
		}
	}

	@Override
	public void handleMessages(Message msg) {	
		super.handleMessages(msg);
		switch (msg.what) {
		// Posted by the share thread after it stored the decor view in view; the drawing cache is
		// built and read here, and the result is passed to PrintScreen for sharing.
		case 0:
			mBitmap = Bitmap.createBitmap(mWidth,mHeight,  Bitmap.Config.ARGB_8888); 
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			view.setDrawingCacheEnabled(true);
			mBitmap = view.getDrawingCache();
			PrintScreen.takeScreenShotToShare(mBitmap,RankActivity.this);
			break;
		// Posted by ResponseListener after parsing; each non-null list gets its own RankAdapter.
		case 1:
			if(mdayrank!=null){
				RankAdapter adapter = new RankAdapter(mContext, mdayrank);
				mLstRed.setAdapter(adapter);
			}
			if(dayregionrank!=null){
				RankAdapter adapter = new RankAdapter(mContext, dayregionrank);
				mLstGre.setAdapter(adapter);
			}
			if(allrank!=null){
				RankAdapter adapter = new RankAdapter(mContext, allrank);
				mLstBlue.setAdapter(adapter);
			}
		default:
			break;
		}
	}

	/**
	 * Hides the loading layout and parses the response with Gson into RankData. Only a non-null
	 * result replaces the three lists and posts message 1, so a failed parse leaves the old lists
	 * and views in place.
	 */
	class ResponseListener implements Response.Listener<JSONObject>{

		@Override
		public void onResponse(JSONObject response) {
			if(mLoadingLayout.getVisibility()==View.VISIBLE){
				mLoadingLayout.setVisibility(View.GONE);
			}
			RankData rdata=PaseJsonForGson.paseJson(response.toString(), RankData.class);
			if(rdata!=null){
				mdayrank = rdata.getMdayrank();
				dayregionrank=rdata.getDayregionrank();
				allrank=rdata.getAllrank();
				mHander.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * Hides the loading layout and shows a toast chosen by the Volley error type. Only a
	 * TimeoutError also builds a dialog whose confirm button resends rankUrl, and the dialog is
	 * shown only while the activity is not finishing. Other error types just hide the loader.
	 */
	class HttpErrorListener implements Response.ErrorListener{

		@Override
		public void onErrorResponse(VolleyError error) {	
			if(mLoadingLayout.getVisibility()==View.VISIBLE){
				mLoadingLayout.setVisibility(View.GONE);
			}
			if(error instanceof ServerError){
				Toast.makeText(mContext, "服务器 故障,请稍后再试", Toast.LENGTH_LONG).show();
			}else if(error instanceof NoConnectionError){
				Toast.makeText(mContext, "无网络连接,请检查网络", Toast.LENGTH_LONG).show();
			}else if(error instanceof TimeoutError){
				Toast.makeText(mContext, "连接服务器超时,请稍后再试", Toast.LENGTH_LONG).show();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage("连接服务器超时,重新加载？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getMeRank(rankUrl);
					}
				});
				builder.setNegativeButton("取消", null);
				if(!isFinishing()){
					builder.show();
				}
			}
		}

	}

	/**
	 * Stores the URL before sending so that a later timeout retry reuses it, and shows the loading
	 * layout until one of the two listeners hides it.
	 */
	private void getMeRank(String url) {	
		rankUrl = url;
		if(mLoadingLayout.getVisibility()==View.GONE){
			mLoadingLayout.setVisibility(View.VISIBLE);
		}
		HttpRequestVollery httpRequestVollery = new HttpRequestVollery(mContext);
		httpRequestVollery.request(url, new ResponseListener(), new HttpErrorListener());
	}

	@Override
	public void onClick(View v) {
		// Stays null for share and for the regional branch when a dialog is shown, so only
		// branches that set it start RankItemActivity.
		Intent intent=null;
		switch (v.getId()) {
		// Capture starts only when PrintScreen reports usable storage.
		case R.id.img_share://分享
			if(PrintScreen.getAvailableSDcard(this)){
				new Thread(){
					public void run() {
						view=getWindow().getDecorView();
						mHander.sendEmptyMessage(0);
					};
				}.start();
			}
			break;
		case R.id.relati_red_rank://昨日排行
			// The flg extra selects the list in RankItemActivity: 0 yesterday, 1 regional, 2
			// overall.
			intent = new Intent(mContext,RankItemActivity.class);
			intent.putExtra("flg", 0);
			break;
		case R.id.relati_green_rank://区域排行
			// The regional ranking needs both a stored nickname and a non-empty region. Without a
			// nickname a login prompt dialog appears; with a nickname but no region a dialog asks
			// the user to set one.
			country=service.initCountry();
			Map<String, String> userInfo = service.initUserInfo();
			UserAlertDialogUtils userDialogUtils = new UserAlertDialogUtils(mContext);
			nickName = userInfo.get("nickname");
			if(nickName!=null){
				if(country!=null&&!country.equals("")){
					intent = new Intent(mContext,RankItemActivity.class);
					intent.putExtra("flg", 1);
				}else{
					userDialogUtils.creatRankAlertDialog("您还没有设置您的骑行区域，请设置后查看区域排行榜");	
				}
			}else{
				userDialogUtils.creatAlertDialog("区域排行榜功能");	
			}
			break;
		case R.id.relati_blue_rank://总排行
			intent = new Intent(mContext,RankItemActivity.class);
			intent.putExtra("flg", 2);
			break;
		}
		if(null!=intent){
			mContext.startActivity(intent);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the last captured bitmap, if a capture happened.
		if(mBitmap!=null){
			mBitmap.recycle();
		}
	}
	/**
	 * Creates the LoginService used by onResume and onClick, reads the stored region, binds the
	 * views by id and registers this activity as the click listener for the share button and the
	 * three rank headers.
	 */
	private void inIt(){
		service = new LoginService(mContext);
		country=service.initCountry();
		mBtnPrint=(ImageView) findViewById(R.id.img_share);
		mTxtShowCountry=(TextView) findViewById(R.id.txt_country);
		mBtnYesterday=(RelativeLayout) findViewById(R.id.relati_red_rank);
		mLoadingLayout = (RelativeLayout) findViewById(R.id.LinearLayout1);
		mBtnCountry=(RelativeLayout) findViewById(R.id.relati_green_rank);
		mBtnAll=(RelativeLayout) findViewById(R.id.relati_blue_rank);
		mLstRed=(ListView) findViewById(R.id.lst_show_red);
		mLstGre=(ListView) findViewById(R.id.lst_show_green);
		mLstBlue=(ListView) findViewById(R.id.lst_show_blue);
		mBtnPrint.setOnClickListener(this);
		mBtnYesterday.setOnClickListener(this);
		mBtnCountry.setOnClickListener(this);
		mBtnAll.setOnClickListener(this);
	}
}
