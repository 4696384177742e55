/*
 * Shows one ranking chosen by the flg extra (0 yesterday, 1 regional, 2 overall) and the signed-in
 * user's own place in it. inIt requests the full list with response type 1. onResume requests the
 * user's own rank by card id with type 0. Each ResponseListener writes the parsed fields and posts
 * its type as the message: handleMessages case 0 fills the user panel and case 1 binds the list.
 * Message 2 comes from the share thread and captures the screen. bikeDialog is shown while a
 * request runs and is dismissed by either listener.
 */
package com.daltatra.citybike;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daltatra.citybike.adapter.RankAdapter;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.entity.MeRank;
import com.daltatra.citybike.entity.Rank;
import com.daltatra.citybike.entity.RankData;
import com.daltatra.citybike.util.FileUtils;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.LoginService;
import com.daltatra.citybike.util.PaseJsonForGson;
import com.daltatra.citybike.util.PrintScreen;
import com.daltatra.citybike.util.Utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class RankItemActivity extends BaseActivity{

	/**
	 * Written by ResponseListener type 0; zero means no rank and selects the no-record texts in
	 * handleMessages.
	 */
	private int mRank;//排名
	private int mMetime;//我的骑行时间
	private int mPoint;//我的骑行积分

	@ViewInject(R.id.lst_rank)
	private ListView mLstShowRank;
	@ViewInject(R.id.txt_back)
	private TextView mTxtTitle;
	@ViewInject(R.id.txt_rank_number)
	private TextView mTxtNumber;
	@ViewInject(R.id.txt_login)
	private TextView mTxtUsername;
	@ViewInject(R.id.txt_all_time)
	private TextView mTxtAllTime;
	@ViewInject(R.id.txt_rank_point)
	private TextView mTxtPoint;
	@ViewInject(R.id.menu_user_ico)
	private ImageView mImgIcon;
	private LoginService service;
	@ViewInject(R.id.mScrollView)
	private ScrollView sv;
	private View view;

	private  String nickName;
	private String country;

	private Bitmap mBitmap;
	/**
	 * The full list from the type 1 response; a null or empty list shows a retry toast instead.
	 */
	private ArrayList<Rank> data; 
	/*
	 * 0昨天总榜  1区域  2总排行
	 */
	private int flg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_rank);
		// Injection must come before inIt and onResume because both use the @ViewInject fields.
		// flg defaults to 0, the yesterday ranking, when the extra is missing.
		ViewUtils.inject(RankItemActivity.this);
		flg = getIntent().getIntExtra("flg", 0);
		inIt();
	}

	@Override
	public void onResume() {
		super.onResume();
		String oldName = mTxtUsername.getText().toString();
		Map<String, String> userInfo = service.initUserInfo();
		String cardId = userInfo.get("cardId");
		nickName = userInfo.get("nickname");
		country=service.initCountry();
		// Refreshes only when a card id is stored and the shown name differs from the nickname, so
		// coming back with the same user skips a second request. With no card id the panel is
		// reset to a login prompt with empty stats.
		if(cardId!=null&&oldName!=null&&!oldName.equals(nickName)){
			mTxtUsername.setText(nickName);
			String path = service.initSearchImagePath();
			// The own-rank request is nested in this check, so it is sent only when an image path
			// is stored.
			if(null!=path){
				if(FileUtils.isExists(path)){
					Bitmap locaBitmap = getLoacalBitmap(path);
					mImgIcon.setImageBitmap(locaBitmap);
				}else{
					mImgIcon.setImageResource(R.drawable.default_useravatar);
				}
				// Each flg maps to the by-card-id endpoint for the same ranking, and each of these
				// is answered as response type 0.
				switch (flg) {
				case 0://yesterday_rank
					getMeRank("http://203.0.113.10:16420/sxtd.bike2.01/dayrankingbycardid.do?cardid="+cardId, 0);
					break;
				case 1://country_rank
					getMeRank("http://203.0.113.10:16420/sxtd.bike2.01/dayregionrankingbycardid.do?cardid="+cardId, 0);
					break;
				case 2://all_rank
					getMeRank("http://203.0.113.10:16420/sxtd.bike2.01/allrankingbycardid.do?cardid="+cardId, 0);
					break;
				default:
					break;
				}
			}
		}else if(null==cardId){
			mTxtUsername.setText("立即登录");
			mTxtNumber.setText("");
			mTxtPoint.setText("");
			mTxtAllTime.setText("");
		}
	}
	/**
	 * Decodes the avatar file; an IOException yields null, which is passed on to setImageBitmap.
	 */
	private Bitmap getLoacalBitmap(String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			Bitmap bmp = BitmapFactory.decodeStream(fis);
			fis.close();
			return bmp;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	@OnClick({R.id.img_back,R.id.img_share,R.id.menu_header,R.id.txt_info})
	public void testButtonClick(View b){ 
		switch (b.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.menu_header:
			// A null nickname counts as not signed in, so the header opens login with flg "0";
			// otherwise it opens the profile screen.
			if(nickName==null){
				Intent intent = new Intent(mContext,LoginActivity.class);
				intent.putExtra("flg", "0");
				mContext.startActivity(intent);
			}else{
				Intent intent = new Intent(mContext,MeInfoActivity.class);
				mContext.startActivity(intent);
			}
			break;
		case R.id.img_share://分享
			if(PrintScreen.getAvailableSDcard(this)){
				new Thread(){
					public void run() {
						view=getWindow().getDecorView();
						mHander.sendEmptyMessage(2);
					};
				}.start();
			}
			break;
		case R.id.txt_info:
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
			builder.setCancelable(false);
			builder.setMessage(
					"1.排行榜说明：由于数据繁琐，统计复杂，我们排行榜于每天凌晨六点开始更新，请在六点以后查询排行榜排名和自己的排名!\n"
							+"2.积分说明:我们根据用户每天的骑行时间通过适当的计算方式给予用户相应的积分数，在相关节日可以用来兑换相关商品，具体活动敬请持续关注，此活动最终解释权归示例单车运营方所有！");
			builder.setPositiveButton("知道了", null);
			builder.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Splits seconds into hours, minutes and seconds and drops the hour part when it is zero. For
	 * example, 3725 gives 1 hour, 2 minutes, 5 seconds, and 125 gives 2 minutes, 5 seconds.
	 */
	private String getTime(int mMetime) {
		String time="";
		int miao = mMetime% 60;
		int fen=(mMetime / 60)%60;
		int shi = mMetime / 3600;
		
		if(shi==0){
			time=fen+"分钟"+miao+"秒";
		}else{
			time=shi+"小时"+fen+"分钟"+miao+"秒";
		}
		return time;
	}
	@Override
	public void handleMessages(Message msg) {
		super.handleMessages(msg);
		switch (msg.what) {
		case 0:
			mTxtUsername.setText(nickName);
			// With a rank, the yesterday and regional views show yesterday's ride time and the
			// region. The overall view shows this year's time, plus the points only when they are
			// non-zero.
			if(mRank!=0){//有排名
				mTxtNumber.setText("第"+mRank+"名");
				switch (flg) {
				case 0://yesterday_rank
					mTxtAllTime.setText("昨日骑行时间:"+getTime(mMetime));
					mTxtPoint.setText(country);
					break;
				case 1://country_rank
					mTxtAllTime.setText("昨日骑行时间:"+getTime(mMetime));
					mTxtPoint.setText(country);

					break;
				case 2://all_rank
					mTxtAllTime.setText("今年骑行时间:"+getTime(mMetime));
					if(mPoint!=0){
						mTxtPoint.setText("积分:"+mPoint);
					}
					break;
				default:
					break;
				}
			}else{//无排名
				switch (flg) {
				case 0:
					mTxtAllTime.setText("您昨天没有骑行记录，今天要加油哦!");
					mTxtPoint.setText(country);
					mTxtNumber.setText("");
					break;
				case 1:
					mTxtAllTime.setText("您昨天没有骑行记录，今天要加油哦!");
					mTxtPoint.setText(country);
					mTxtNumber.setText("");
					break;
				case 2:
					mTxtAllTime.setText("您今年没有骑行记录，今天要加油哦!");
					mTxtPoint.setText(country);
					mTxtNumber.setText("");

					break;
				default:
					break;
				}
			}
			break;
		case 1:
			// An empty ViewStub is added as a footer before setAdapter. Utility then resizes the
			// list from its children.
			if(data!=null&&data.size()!=0){
				RankAdapter adapter = new RankAdapter(mContext,data);
				ViewStub vs=new ViewStub(RankItemActivity.this);
				mLstShowRank.addFooterView(vs);
				mLstShowRank.setAdapter(adapter);
				Utility.setListViewHeightBasedOnChildren(mLstShowRank);
			}else{
				Toast.makeText(mContext, "请稍候再试", Toast.LENGTH_SHORT).show();
			}
			break;
		// Posted by the share thread; takes the decor view's drawing cache and passes it to
		// PrintScreen, the same way RankActivity does.
		case 2:
			mBitmap = Bitmap.createBitmap(mWidth,mHeight,  Bitmap.Config.ARGB_8888); 
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			view.setDrawingCacheEnabled(true);
			mBitmap = view.getDrawingCache();
			PrintScreen.takeScreenShotToShare(mBitmap,RankItemActivity.this);
			break;
		default:
			break;
		}
	}
	private void inIt() {
		service = new LoginService(mContext);
		country=service.initCountry();
		// Starts the scroll view at the top before the list loads.
		sv.smoothScrollTo(0, 0);
		switch (flg) {
		case 0://昨天总榜
			mTxtTitle.setText("昨日排行榜");
			getMeRank("http://203.0.113.10:16420/sxtd.bike2.01/dayranking.do?",1);
			break;
		case 1://区域
			mTxtTitle.setText("区域排行榜");
			// The regional list is requested only when a region is stored, with the name
			// URL-encoded; otherwise no request is sent and bikeDialog stays hidden.
			if(country!=null){
				getMeRank("http://203.0.113.10:16420/sxtd.bike2.01/dayregionranking.do?region="+URLEncoder.encode(country),1);
			}
			break;
		case 2://总排行
			mTxtTitle.setText("总排行榜");
			getMeRank("http://203.0.113.10:16420/sxtd.bike2.01/allranking.do?", 1);
			break;
		default:
			break;
		}
	}


	class HttpErrorListener implements Response.ErrorListener{

		@Override
		public void onErrorResponse(VolleyError error) {
			// Dismisses the progress dialog only while the activity is alive and the dialog is
			// showing, then shows a toast chosen by the error type; other Volley errors show no
			// toast.
			if(!isFinishing()&&bikeDialog.isShowing()){
				bikeDialog.dismiss();
			}
			if(error instanceof ServerError){
				Toast.makeText(mContext, "服务器 故障,请稍后再试", Toast.LENGTH_LONG).show();
			}else if(error instanceof NoConnectionError){
				Toast.makeText(mContext, "无网络连接,请检查网络", Toast.LENGTH_LONG).show();
			}else if(error instanceof TimeoutError){
				Toast.makeText(mContext, "连接服务器超时,请稍后再试", Toast.LENGTH_LONG).show();

			}
		}

	}
	/**
	 * type is passed into ResponseListener and becomes the handler message: 0 for the user's own
	 * rank, 1 for the full list.
	 */
	private void getMeRank(String url,int type) {	
		if(!isFinishing()&&!bikeDialog.isShowing()){
			bikeDialog.show();
		}
		HttpRequestVollery httpRequestVollery = new HttpRequestVollery(mContext);
		httpRequestVollery.request(url, new ResponseListener(type), new HttpErrorListener());
	}

	class ResponseListener implements Response.Listener<JSONObject>{
		/**
		 * Hides the activity's flg; here it holds the response type, not the ranking kind.
		 */
		private int flg;


		protected ResponseListener(int flg) {
			super();
			this.flg = flg;
		}


		@Override
		public void onResponse(JSONObject response) {
			if(!isFinishing()&&bikeDialog.isShowing()){
				bikeDialog.dismiss();
			}
			switch (flg) {
			case 0:
				MeRank meRank=PaseJsonForGson.paseJson(response.toString(), MeRank.class);
				// A null parse result skips the update, but message 0 is still posted, so the
				// panel is redrawn from the previous mRank, mMetime and mPoint.
				if(meRank!=null){
					Rank rank = meRank.getData();
					mMetime = rank.getMtime();
					mRank = rank.getRank();
					mPoint = (int) rank.getPoint();
				}
				break;
			case 1:
				RankData rankData=PaseJsonForGson.paseJson(response.toString(), RankData.class);
				if(rankData!=null){
					data = rankData.getData();
				}
				break;
			default:
				break;
			}
			// Posted even when parsing gave null, so the handler runs once for each response.
			mHander.sendEmptyMessage(flg);
		}

	}
}
