/*
 * Lists the current user's earlier feedback entries for one category ("item") in a paged
 * pull-to-refresh list. onResume resets the page cursor mIdx to "0" and requests the first page.
 * ResponseListener merges each page into mResultData and stores the next cursor from the server.
 * It then posts message 0 so handleMessages binds the adapter and updates the footer. Load-more
 * repeats the request with the stored cursor until the server returns "-1". Tapping a row opens
 * its detail, and the add button opens ServerInfoItemActivity for the same item.
 */
package com.daltatra.citybike.serve;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.daltatra.citybike.R;
import com.daltatra.citybike.adapter.BikeServerAdapter;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.entity.QuestionList;
import com.daltatra.citybike.entity.ServerList;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.PaseJsonForGson;
import com.daltatra.citybike.util.UserAlertDialogUtils;
import com.daltatra.citybike.view.XPullListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServerListActivity extends BaseActivity {

	private ImageButton mBtnBack;
	private XPullListView mXShowList;

	private ArrayList<QuestionList> mResultData;
	private TextView mTxtTitle;
	private BikeServerAdapter adapter;
	private int item;
	private ImageView mBtnAddQuest;
	/**
	 * Paging cursor sent as the idx parameter: "0" means the first page, "-1" means there are no
	 * more pages, and any other value comes from the previous response.
	 */
	private String mIdx = "0";
	/**
	 * Lets the loading dialog appear only on the first load of this activity instance, not on
	 * later resumes or load-more requests.
	 */
	private boolean isFirstShow;
	/**
	 * Limits the "no feedback" prompt to one showing per activity instance.
	 */
	private boolean isFirstShowAlert;
	private String userName;
	private UserAlertDialogUtils alertDialogUtils;
	private HttpRequestVollery request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_list);

		isFirstShow = true;
		isFirstShowAlert = true;

		inIt();
	}

	@Override
	public void handleMessages(Message msg) {
		super.handleMessages(msg);
		switch (msg.what) {
		case 0:
			if (!this.isFinishing() && bikeDialog.isShowing()) {
				bikeDialog.dismiss();
			}
			// A list of up to 10 rows gets a fresh adapter and listener. Larger lists reuse the
			// existing adapter: for example, after a second page of 10 the size is 20, so
			// resetAdapter is called instead.
			if (mResultData != null && mResultData.size() <= 10) {
				adapter = new BikeServerAdapter(mContext, mResultData);
				mXShowList.setAdapter(adapter);
				mXShowList.setXListViewListener(new ServerXListViewListener());
			} else if (mResultData != null && mResultData.size() > 10
					&& adapter != null) {
				adapter.resetAdapter(mResultData);
			}
			break;
		}

		onLoad();

		// The footer flag is true both before any cursor has arrived ("0") and after the last page
		// ("-1"), and false while more pages remain.
		if (mIdx.equals("0") || (mIdx != null && mIdx.equals("-1"))) {
			mXShowList.setFooterView(true);
		} else {
			mXShowList.setFooterView(false);
		}
		mXShowList.setOnItemClickListener(new BikeServerOnItemClickListener());
	}

	private void onLoad() {
		mXShowList.stopRefresh();
		mXShowList.stopLoadMore();
	}

	private void inIt() {
		mBtnBack = (ImageButton) findViewById(R.id.img_back);
		mBtnAddQuest = (ImageView) findViewById(R.id.btn_add_server);
		mTxtTitle = (TextView) findViewById(R.id.txt_back);
		mXShowList = (XPullListView) findViewById(R.id.xListView_server);
		mXShowList.setPullLoadEnable(true);
		mXShowList.setCacheColorHint(Color.TRANSPARENT);
		request = new HttpRequestVollery(mContext);

		mBtnBack.setOnClickListener(this);
		mBtnAddQuest.setOnClickListener(this);

		mResultData = new ArrayList<QuestionList>();

		alertDialogUtils = new UserAlertDialogUtils(mContext);

		Intent intent = getIntent();
		item = intent.getIntExtra("item", 0);
		userName = intent.getStringExtra("userName");
		switch (item) {
		case 0:
			mTxtTitle.setText("自行车故障报修");
			break;
		case 1:
			mTxtTitle.setText("停电故障报修");
			break;
		case 2:
			mTxtTitle.setText("还车故障报修");
			break;
		case 3:
			mTxtTitle.setText("站点未知错误");
			break;
		case 4:
			mTxtTitle.setText("新增站点建议");
			break;
		case 5:
			mTxtTitle.setText("app问题建议");
			break;
		case 6:
			mTxtTitle.setText("站点缺陷建议");
			break;

		default:
			break;
		}

	}

	/**
	 * Runs on first show and each return from the add screen, so the list reloads from the first
	 * page.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mIdx = "0";
		getBikeDatas("http://203.0.113.10:16420/sxtd.bike2.01/getfeedbacksby_uphone.do?", mIdx);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_add_server:
			Intent intent = new Intent(mContext, ServerInfoItemActivity.class);
			// Passes the same category so the new feedback form matches this list.
			intent.putExtra("item", item);
			startActivity(intent);
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void getBikeDatas(String url, String idx) {

		// Only the first page of the first load shows the dialog; the flag is cleared right away
		// so later loads run without it.
		if (mIdx == "0" && isFirstShow) {
			if (!this.isFinishing()) {
				isFirstShow = false;
				bikeDialog.show();
			}
		}

		// The server's category id is one higher than item, so item 0 is sent as id=1; the user's
		// phone from the "userName" extra filters the results.
		request.request(url + "id=" + (item + 1) + "&idx=" + idx + "&uphone="
				+ userName, new ResponseListener(), new ServerErrorListener());

	}

	/**
	 * XListView刷新监听方法
	 * 
	 */
	class ServerXListViewListener implements XPullListView.IXListViewListener {

		/**
		 * Pull-to-refresh does not fetch again; it only stops the refresh indicator.
		 */
		@Override
		public void onRefresh() {
			onLoad();
		}

		@Override
		public void onLoadMore() {
			// A "-1" cursor means the server reported no further pages, so a toast is shown
			// instead of a request.
			if (mIdx != null && !mIdx.equals("-1")) {
				getBikeDatas("http://203.0.113.10:16420/sxtd.bike2.01/getfeedbacksby_uphone.do?", mIdx);
			} else {
				Toast.makeText(mContext, "没有更多提问了", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	class ServerErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (!ServerListActivity.this.isFinishing()) {
				bikeDialog.dismiss();
			}
			onLoad();
			// Only server, no-connection and timeout errors get a message; other VolleyError types
			// close the dialog and indicators silently.
			if (error instanceof ServerError) {
				Toast.makeText(mContext, "服务器 故障,请稍后再试", Toast.LENGTH_LONG)
						.show();
			} else if (error instanceof NoConnectionError) {
				Toast.makeText(mContext, "无网络连接,请检查网络", Toast.LENGTH_LONG)
						.show();
			} else if (error instanceof TimeoutError) {
				Toast.makeText(mContext, "连接服务器超时,请检查网络或者稍后再试",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// 获取网络数据
	class ResponseListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {

			ServerList serverlist = PaseJsonForGson.paseJson(
					response.toString(), ServerList.class);
			// Results are applied only when parsing succeeds and the CMD field is "GETTRADESUCC";
			// otherwise the list is left as it was.
			if (serverlist != null && serverlist.getCMD().equals("GETTRADESUCC")) {

				ArrayList<QuestionList> pageData = serverlist.getData();

				// A response to a first-page request replaces the old rows rather than adding to
				// them, and the adapter is cleared first so it never shows stale data.
				if (mIdx.equals("0") && adapter != null) {
					mResultData.clear();
					adapter.resetAdapter(mResultData);
				}

				// Replaced before the empty check, so an empty page still moves the cursor, for
				// example to "-1".
				mIdx = serverlist.getIdx();
				if (pageData == null || pageData.size() == 0) {
					if (!ServerListActivity.this.isFinishing()) {
						bikeDialog.dismiss();
					}
					if (isFirstShowAlert) {
						isFirstShowAlert = false;
						alertDialogUtils
								.creatQuestionAlertDialog(
										"没有更多反馈信息,是否添加新问题,或者直接联系客服",
										item);
					}

				} else {
					mResultData.addAll(pageData);
				}
			}
			// Sent after every response, even an unparsed or rejected one, so handleMessages
			// always dismisses the dialog and stops the refresh indicators.
			mHander.sendEmptyMessage(0);
		}
	}

	/**
	 * ListView点击事件
	 * 
	 * 
	 */
	class BikeServerOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is taken by the list header, so row n in mResultData sits at position
			// n+1, and taps on the header are ignored.
			if ((position - 1) >= 0) {
				Intent intent = new Intent(mContext, ServerContentActivity.class);
				intent.putExtra("item", item);
				intent.putExtra("id", mResultData.get(position - 1).getId());
				mContext.startActivity(intent);
			}

		}
	}

}
