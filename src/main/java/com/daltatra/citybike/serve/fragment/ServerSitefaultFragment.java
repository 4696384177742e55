/*
 * Lets the user report a misplaced bike spot: tapping the direction label opens a dropdown of
 * eight directions, and the commit button gathers the chosen direction, the site number, the
 * distance and the description, together with the name and tel from the fragment arguments.
 * onCreateView must run first, since it sets the context and the request helper that inIt and
 * every later step use. The filled parameter map is turned into a URL by AppendUrl.getSendUrl and
 * sent through HttpRequestVollery while a progress dialog shows. The two inner listeners close
 * that dialog, and a success reply clears the form and finishes the host activity.
 */
package com.daltatra.citybike.serve.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.daltatra.citybike.R;
import com.daltatra.citybike.adapter.LocalInfoAdapter;
import com.daltatra.citybike.entity.ServerInfo;
import com.daltatra.citybike.util.AppendUrl;
import com.daltatra.citybike.util.HideInputMethod;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.PaseJsonForGson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 车位错位报修
 */
public class ServerSitefaultFragment extends Fragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private View view;
	private Context mContext;
	private PopupWindow infoPopupWindow;
	private View popupView;
	private ListView lstLocalSiteInfo;// 方向选择列表
	/**
	 * Stays null until a list row is tapped; while it is null the map cannot reach seven entries,
	 * so commit sends nothing.
	 */
	private String direction;
	private TextView mTxtDirection;
	private EditText mEdtSite;
	private EditText mEdtRange;
	private EditText mEdtInfo;
	private Button mBtnCommint;
	/**
	 * Request parameters. Kept across taps and cleared only on success, so a retry after an error
	 * overwrites the same keys instead of adding new ones.
	 */
	private Map<String, String> mMaps;
	private HttpRequestVollery request;
	private ProgressDialog bikeDialog;
	/**
	 * Dropdown choices. A tapped row's position indexes straight into this array, so the adapter
	 * must list them in this same order.
	 */
	private String[] data = { "东", "南", "西", "北", "东南", "东北", "西南", "西北" };
	private String name;
	private String tel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_ attributes are not applied; inIt
		// looks up every widget inside this view.
		view = inflater.inflate(R.layout.fragment_site_fault, null);
		mContext = getActivity();
		request = new HttpRequestVollery(mContext);
		inIt();
		return view;
	}

	/**
	 * 在方向文本框下方弹出方向选择列表
	 */
	private void showPopwindow() {
		popupView = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_search, null);
		// The popup copies the label's current width so the list lines up under it, which relies
		// on the label already being laid out by the time it can be tapped.
		int width = mTxtDirection.getWidth();
		infoPopupWindow = new PopupWindow(popupView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that the focusable popup closes on outside touches and
		// the back key on older platform versions.
		infoPopupWindow
				.setBackgroundDrawable(new BitmapDrawable());
		lstLocalSiteInfo = (ListView) popupView
				.findViewById(R.id.list_search);
		lstLocalSiteInfo.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
		lstLocalSiteInfo.setDividerHeight(1);
		bikeDialog.dismiss();
		if (data != null && data.length != 0) {
			LocalInfoAdapter adapter = new LocalInfoAdapter(mContext, null, data);
			lstLocalSiteInfo.setAdapter(adapter);
		} else {
			Toast.makeText(mContext, "网络连接失败，请检查网络或稍后再试", Toast.LENGTH_SHORT)
					.show();
		}
		infoPopupWindow.showAsDropDown(mTxtDirection, 0, 0);
		lstLocalSiteInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 将选中的方向显示到文本框并关闭弹出框
				mTxtDirection.setText(data[position].toString());
				// The stored direction equals the text shown, e.g. tapping row 4 stores the fifth
				// entry of data.
				direction = data[position].toString();
				infoPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 初始化
	 */
	private void inIt() {
		mMaps = new HashMap<>();
		bikeDialog = new ProgressDialog(mContext,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		// getArguments() must be non-null, so the fragment has to be created with a bundle; a
		// missing name or tel comes back null and keeps the map short of seven entries.
		name = getArguments().getString("name");
		tel = getArguments().getString("tel");
		mEdtSite = (EditText) view.findViewById(R.id.edt_point);
		mEdtRange = (EditText) view.findViewById(R.id.edt_bike_number);
		mEdtInfo = (EditText) view.findViewById(R.id.edt_info);
		mTxtDirection = (TextView) view.findViewById(R.id.txt_direction);
		mBtnCommint = (Button) view.findViewById(R.id.btn_commit);
		mTxtDirection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopwindow();
			}
		});
		mBtnCommint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HideInputMethod.hideMethod(mContext, mEdtInfo);
				String site = mEdtSite.getText().toString().trim();
				String range = mEdtRange.getText().toString().trim();
				String deInfo = mEdtInfo.getText().toString().trim();
				// trim() does not return null, so only the empty checks matter; input made only of
				// spaces counts as empty.
				if (site == null|| site.equals("")||range == null
						|| range.equals("")||deInfo == null|| deInfo.equals("")) {
						Toast.makeText(mContext, "输入内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					mMaps.put("status", "4");
					if (name != null) {
						// The name, direction and typed values are percent-encoded before going into
						// the URL. Tel goes in as stored.
						mMaps.put("name", URLEncoder.encode(name));
					}
					if (tel != null) {
						mMaps.put("tel", tel);
					}
					if (direction != null) {
						mMaps.put("misplacedirection", URLEncoder.encode(direction));
					}
					if (site != null && !site.equals("")) {
						mMaps.put("sitenum", URLEncoder.encode(site));
					}
					if (range != null && !range.equals("")) {
						mMaps.put("misplacedistance", URLEncoder.encode(range));
					}
					if (deInfo != null && !deInfo.equals("")) {
						mMaps.put("suggest", URLEncoder.encode(deInfo));
					}
					// Seven entries means status, name, tel, direction and the three typed values
					// are all present; without a chosen direction, name or tel the tap ends here
					// with no message.
					if (mMaps != null && mMaps.size() == 7) {
						getBikeDatas(AppendUrl.getSendUrl("http://203.0.113.10:16420/sxtd.bike2.01/senddefect.do", mMaps));
					}
				}
			}
		});
	}

	/**
	 * 提交报修信息
	 * 
	 * @param url
	 */
	private void getBikeDatas(final String url) {
		bikeDialog.setMessage("正在提交报修信息...");
		// Showing a dialog on a finishing activity's window fails, so it is skipped then; the
		// request is still sent.
		if (!getActivity().isFinishing()) {
			bikeDialog.show();
		}
		request.request(url, new ResponseListener(), new ServerErrorListener());
	}

	class ServerErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Each branch closes the dialog and picks a toast by Volley error type, with the last
			// branch catching every other type; the map is left intact so the next tap resends the
			// same values.
			if (error instanceof ServerError) {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "服务器 故障,请稍后再试", Toast.LENGTH_LONG).show();
			} else if (error instanceof NoConnectionError) {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "无网络连接,请检查网络", Toast.LENGTH_LONG).show();
			} else if (error instanceof TimeoutError) {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "连接服务器超时,请重新提交或者稍后再试",
						Toast.LENGTH_LONG).show();
			} else {
				bikeDialog.dismiss();
				Toast.makeText(mContext, "提交失败,请稍后再试", Toast.LENGTH_LONG).show();
			}
		}
	}

	class ResponseListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject reponse) {
			ServerInfo info = PaseJsonForGson.paseJson(reponse.toString(),
					ServerInfo.class);
			// Dismissed before the result is checked, so the dialog closes whatever the server
			// answered.
			bikeDialog.dismiss();
			if (info != null) {
				// Only a CMD of SENDMSGSUCC counts as success; any other reply leaves the form
				// filled for another attempt.
				if (info.getCMD().equals("SENDMSGSUCC")) {
					// 结果正确
					Toast.makeText(mContext, info.getInfo(), Toast.LENGTH_SHORT)
							.show();
					mEdtSite.setText("");
					mEdtRange.setText("");
					mEdtInfo.setText("");
					mTxtDirection.setText("请选择");
					mMaps.clear();
					// getActivity() returns null once the fragment is detached, so finish is only
					// called while it is attached.
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			}
		}
	}
}
