/*
 * Shows the message thread of one feedback record and lets the user either add a follow-up or
 * close the record with a rating. onCreate reads the category index and record id from the Intent,
 * sets the title, then loads the thread. getBikeDatas passes a flag into ResponseListener, so one
 * listener class handles both the load (flag 0) and the rating submission (flag 1). After loading,
 * the first entry decides which controls appear. Follow-ups are written in ServerAddActivity and
 * appended to the adapter on return; the rating is picked in a full-screen popup that is rebuilt
 * on each end click.
 */
package com.daltatra.citybike.serve;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import com.daltatra.citybike.R;
import com.daltatra.citybike.adapter.QuestContentAdapter;
import com.daltatra.citybike.base.BaseActivity;
import com.daltatra.citybike.entity.Content;
import com.daltatra.citybike.entity.LoginResult;
import com.daltatra.citybike.entity.QuestContent;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.PaseJsonForGson;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServerContentActivity extends BaseActivity {
	/**
	 * Category index from the "item" extra, default 0. It picks the title in inIt and is also
	 * passed to the adapter.
	 */
	private int item;
	private QuestContentAdapter adapter;
	private HttpRequestVollery request;
	@ViewInject(R.id.btn_end)
	private Button mBtnEnd;

	@ViewInject(R.id.btn_continue)
	private Button mBtnContinue;

	@ViewInject(R.id.txt_show_info)
	private TextView mTxtShowInfo;

	@ViewInject(R.id.RelativeLayout_prrent)
	private RelativeLayout mRelativeLayout;

	@ViewInject(R.id.list_Messages)
	private ListView mLstShowContent;

	@ViewInject(R.id.txt_back)
	private TextView mTxtTitle;

	private PopupWindow infoPopupWindow;
	private View mPopView;
	private Button mBtnCom, mBtnCancel;
	private RatingBar mRatbar;
	/**
	 * Thread entries from the load reply. It stays null until a load succeeds, so the continue
	 * button does nothing before then.
	 */
	private ArrayList<Content> data;
	private int id;
	public static final int RESULT_CODE = 1;

	// 点击事件
	@OnClick({ R.id.img_back, R.id.btn_end, R.id.btn_continue })
	public void testButtonClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		case R.id.btn_end:

			// showPopWindow inflates a new layout every time, so the rating bar starts from its
			// layout default rather than any earlier pick.
			showPopWindow();
			if (!isFinishing() && infoPopupWindow != null) {
				infoPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
			}

			break;
		case R.id.btn_continue:
			if (data != null) {
				// The first entry's C_4 value is forwarded as the question that ServerAddActivity
				// displays.
				String question = data.get(0).getC_4();

				Intent intent = new Intent(mContext, ServerAddActivity.class);
				// 传递内容给Activity
				intent.putExtra("question", question);
				intent.putExtra("id", id);
				// The request code must equal RESULT_CODE, because onActivityResult compares the
				// request code against it.
				startActivityForResult(intent, RESULT_CODE);
			}
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. When ServerAddActivity closes without setResult, as through
		// its back button, data is null and nothing is added.
		if (requestCode == RESULT_CODE) {

			if (data != null) {

				// 用于更新数据
				String question = data.getStringExtra("question");
				// Only C_4 is filled in. The entry is handed to the adapter, so the thread updates
				// without reloading from the server.
				Content content = new Content();
				content.setC_4(question);

				// The adapter is null if the initial load never succeeded.
				if (adapter != null) {
					adapter.addItemNotifiChange(content);
				}
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_content);
		ViewUtils.inject(this);

		request = new HttpRequestVollery(mContext);
		inIt();
		// Flag 0 selects the load branch. inIt must run first, because it sets id from the Intent.
		getBikeDatas("http://203.0.113.10:16420/sxtd.bike2.01/getfeedbackby_id.do?id=" + id, 0);

	}

	// 菜单信息初始化
	private void inIt() {
		Intent intent = getIntent();
		item = intent.getIntExtra("item", 0);
		id = intent.getIntExtra("id", 0);

		// An item outside 0–6 leaves the title as the layout defines it.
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
			mTxtTitle.setText("站点位置错误");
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
		}
	}

	private void showPopWindow() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mPopView = inflater.inflate(R.layout.question_evaluate, null);
		// 设置宽和高
		infoPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		infoPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		infoPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		initPop(mPopView);
	}

	public void initPop(View v) {
		mBtnCom = (Button) v.findViewById(R.id.btn_commit);
		mBtnCancel = (Button) v.findViewById(R.id.btn_cancel);
		mRatbar = (RatingBar) v.findViewById(R.id.ratingBar_question);

		// This listener does nothing; the rating is read only when commit is pressed.
		mRatbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

			}

		});

		mBtnCom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if ((!isFinishing() && infoPopupWindow.isShowing())) {
					infoPopupWindow.dismiss();
					// getRating returns a float such as 3.5. It is widened to double and appended
					// as "evaluate=3.5".
					double score = mRatbar.getRating();

					getBikeDatas("http://203.0.113.10:16420/sxtd.bike2.01/sendevaluate.do?id=" + id
							+ "&evaluate=" + score, 1);

				}
			}

		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((!isFinishing() && infoPopupWindow.isShowing())) {
					infoPopupWindow.dismiss();
				}
			}

		});

	}

	/**
	 * 查询建议 id 为建议的id 提交评分 id 为建议的id evaluate 为评分 flg 为操作标志
	 */
	private void getBikeDatas(String url, int flg) {
		// The flag picks the dialog text. Any other value keeps whatever message was set before.
		if (flg == 0) {
			bikeDialog.setMessage("正在加载内容....");
		}else if(flg ==1){
			bikeDialog.setMessage("正在提交评分....");
		}

		if (!isFinishing()) {
			bikeDialog.show();
		}
		// Each request gets its own ResponseListener carrying the flag, so the reply is parsed as
		// QuestContent or as LoginResult.
		request.request(url, new ResponseListener(flg), new ServerErrorListener());

	}

	class ServerErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (!isFinishing()) {
				bikeDialog.dismiss();
			}
			// 服务器故障
			if (error instanceof ServerError) {
				Toast.makeText(mContext, "服务器 故障,请稍后再试", Toast.LENGTH_LONG).show();
			} else if (error instanceof NoConnectionError) {
				Toast.makeText(mContext, "无网络连接,请检查网络", Toast.LENGTH_LONG).show();
			}
			// 连接服务器超时
			else if (error instanceof TimeoutError) {
				Toast.makeText(mContext, "连接服务器超时,请检查网络或者稍后再试", Toast.LENGTH_LONG).show();
			}
		}

	}

	class ResponseListener implements Response.Listener<JSONObject> {
		/**
		 * 0 for loading the thread, 1 for submitting a rating.
		 */
		private int flg;

		public ResponseListener(int flg) {
			this.flg = flg;
		}

		@Override
		public void onResponse(JSONObject response) {
			if (flg == 0) {
				QuestContent qc = PaseJsonForGson.paseJson(response.toString(), QuestContent.class);
				if (!isFinishing()) {
					bikeDialog.dismiss();
				}
				if (qc != null) {
					data = qc.getData();
					// 隐藏及初始化
					if (data.get(0).getEvaluate() == null) {
						mBtnContinue.setVisibility(View.VISIBLE);
						mBtnEnd.setVisibility(View.VISIBLE);
					} else {
						mTxtShowInfo.setVisibility(View.VISIBLE);
					}
					// A new adapter is made on each load, and onActivityResult appends to this
					// same instance.
					adapter = new QuestContentAdapter(mContext, data, item);
					mLstShowContent.setAdapter(adapter);

				}

			} else if (flg == 1) {
				if (!isFinishing()) {
					bikeDialog.dismiss();
				}
				LoginResult loResult = PaseJsonForGson.paseJson(response.toString(), LoginResult.class);

				// Any reply that parses, whatever its info text, hides both buttons, shows the
				// info text and toasts the server's message.
				if (loResult != null) {

					// The commit handler has usually dismissed the popup already; the isShowing
					// check prevents a second dismiss.
					if ((!isFinishing() && infoPopupWindow.isShowing())) {
						infoPopupWindow.dismiss();
					}
					mTxtShowInfo.setVisibility(View.VISIBLE);
					mBtnContinue.setVisibility(View.INVISIBLE);
					mBtnEnd.setVisibility(View.INVISIBLE);
					Toast.makeText(mContext, loResult.getInfo(), Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

}
