/*
 * Serves several report forms, chosen by the int "flg" argument: flg picks the three labels shown
 * and, on commit, the server key each typed field goes under, with status sent as flg plus one.
 * onCreateView sets the context and request helper before calling inIt, which reads the arguments,
 * binds the widgets and attaches the commit listener. Commit checks the inputs, fills the map and
 * sends only when exactly six keys are present. The inner listeners dismiss the progress dialog,
 * and a SENDMSGSUCC reply clears the fields and finishes the host activity.
 */
package com.daltatra.citybike.serve.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.daltatra.citybike.R;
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
 * 报修界面，flg 决定显示的文字与提交的参数，4 为站点添加
 */
public class ServerfaultFragment extends Fragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Read once in inIt with default 0. Values 0, 1, 2 and 4 have their own labels and keys; any
	 * other value keeps the layout's text and never sends.
	 */
	private int flg;
	private View view;
	private Context mContext;
	private TextView mTxtShowFault;
	private TextView mTxtShowNumber;
	private TextView mTxtShowFaultReason;
	private EditText mEdtPoint;
	private EditText mEdtBikeNumber;
	private EditText mEdtInfo;
	private Button mBtnCommint;
	private Map<String, String> mMaps;
	private HttpRequestVollery request;
	private ProgressDialog bikeDialog;
	private String name;
	private String tel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null parent means the root's layout_ attributes are ignored; inIt finds its widgets
		// inside this view.
		view = inflater.inflate(R.layout.fragment_bike_fault, null);
		mContext = getActivity();
		request = new HttpRequestVollery(mContext);
		inIt();
		return view;
	}

	/**
	 * 初始化
	 */
	private void inIt() {
		mMaps = new HashMap<>();
		bikeDialog = new ProgressDialog(mContext,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		// getArguments() must be non-null, so the fragment needs a bundle; absent name or tel read
		// as null.
		flg = getArguments().getInt("flg", 0);
		name = getArguments().getString("name");
		tel = getArguments().getString("tel");
		mTxtShowFault = (TextView) view.findViewById(R.id.txt_fault);
		mTxtShowNumber = (TextView) view.findViewById(R.id.txt_bike_number);
		mTxtShowFaultReason = (TextView) view
				.findViewById(R.id.txt_fault_reason);
		mEdtPoint = (EditText) view.findViewById(R.id.edt_point);
		mEdtBikeNumber = (EditText) view.findViewById(R.id.edt_bike_number);
		mEdtInfo = (EditText) view.findViewById(R.id.edt_info);
		mBtnCommint = (Button) view.findViewById(R.id.btn_commit);
		// Cases 0 and 1 set the same labels; case 2 turns the second field into a lock number
		// entry; case 4 relabels all three fields for a site addition.
		switch (flg) {
		case 0:
			mTxtShowFault.setText(R.string.fault_point);
			mTxtShowNumber.setText(R.string.site_number);
			mTxtShowFaultReason.setText(R.string.fault_reason);
			break;
		case 1:
			mTxtShowFault.setText(R.string.fault_point);
			mTxtShowNumber.setText(R.string.site_number);
			mTxtShowFaultReason.setText(R.string.fault_reason);
			break;
		case 2:// 站点
			mEdtBikeNumber.setHint(R.string.bike_number);
			mTxtShowFault.setText(R.string.site_number);
			mTxtShowNumber.setText(R.string.bike_lock_number);
			mTxtShowFaultReason.setText(R.string.fault_reason);
			break;
		case 4:// 站点添加
			// Empty hints hide the layout's placeholder text, which belongs to the fault forms.
			mEdtPoint.setHint("");
			mEdtBikeNumber.setHint("");
			mEdtInfo.setHint("");
			mTxtShowFault.setText(R.string.site_add);
			mTxtShowNumber.setText(R.string.landmark_build);
			mTxtShowFaultReason.setText(R.string.add_reason);
			break;
		default:
			break;
		}
		mBtnCommint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HideInputMethod.hideMethod(mContext, mEdtInfo);
				String deFault = mEdtPoint.getText().toString().trim();
				String number = mEdtBikeNumber.getText().toString().trim();
				String deInfo = mEdtInfo.getText().toString().trim();
				// trim() does not return null, so only the empty checks matter; input made only of
				// spaces counts as empty.
				if (deFault == null || deFault.equals("") || number == null
						|| number.equals("") || deInfo == null
						|| deInfo.equals("")) {
					// 输入框输入内容为空时提示用户输入
					Toast.makeText(mContext, "输入内容不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The name and every typed value are percent-encoded. Tel goes in as
					// stored.
					if (name != null) {
						mMaps.put("name", URLEncoder.encode(name));
					}
					if (tel != null) {
						mMaps.put("tel", tel);
					}
					// E.g. flg 0 sends status "1", flg 2 sends "3", flg 4 sends "5".
					mMaps.put("status", String.valueOf(flg + 1));
					// The same three inputs go under different keys: the first field is place for
					// 0, 1 and 4 but sitenum for 2, and the second is sitenum, locknum or
					// landmark.
					switch (flg) {
					case 0:
					case 1:
						if (deFault != null && !deFault.equals("")) {
							mMaps.put("place", URLEncoder.encode(deFault));
						}
						if (number != null && !number.equals("")) {
							mMaps.put("sitenum", URLEncoder.encode(number));
						}
						if (deInfo != null && !deInfo.equals("")) {
							mMaps.put("cause", URLEncoder.encode(deInfo));
						}
						break;
					case 2:// 站点
						if (deFault != null && !deFault.equals("")) {
							mMaps.put("sitenum", URLEncoder.encode(deFault));
						}
						if (number != null && !number.equals("")) {
							mMaps.put("locknum", URLEncoder.encode(number));
						}
						if (deInfo != null && !deInfo.equals("")) {
							mMaps.put("cause", URLEncoder.encode(deInfo));
						}
						break;
					case 4:// 站点添加
						if (deFault != null && !deFault.equals("")) {
							mMaps.put("place", URLEncoder.encode(deFault));
						}
						if (number != null && !number.equals("")) {
							mMaps.put("landmark", URLEncoder.encode(number));
						}
						if (deInfo != null && !deInfo.equals("")) {
							mMaps.put("cause", URLEncoder.encode(deInfo));
						}
						break;
					}
					// Six keys means name, tel, status and three field keys; a missing name or
					// tel, or an unhandled flg such as 3, leaves fewer and the tap ends here with
					// no message. Because flg is fixed per fragment, a retry overwrites the same
					// keys.
					if (mMaps != null && mMaps.size() == 6) {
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
		// A dialog cannot be shown on a finishing activity's window, so it is skipped then while
		// the request still goes out.
		if (!getActivity().isFinishing()) {
			bikeDialog.show();
		}
		request.request(url, new ResponseListener(), new ServerErrorListener());
	}

	class ServerErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Every branch closes the dialog; only the toast text differs by Volley error type,
			// with the last branch taking every other type. The map is kept for a retry.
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
			// Closed before checking the result, so a reply other than SENDMSGSUCC just leaves the
			// filled form in place.
			bikeDialog.dismiss();
			if (info != null) {
				if (info.getCMD().equals("SENDMSGSUCC")) {
					// 结果正确
					Toast.makeText(mContext, info.getInfo(), Toast.LENGTH_SHORT)
							.show();
					mEdtPoint.setText("");
					mEdtBikeNumber.setText("");
					mEdtInfo.setText("");
					mMaps.clear();
					// getActivity() returns null after detach, so finish is only called while
					// attached.
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			}

		}
	}

}
