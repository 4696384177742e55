/*
 * Shows a paged list of messages fetched over HTTP for the city and command passed in the fragment
 * arguments, with pull-to-refresh and pull-to-load-more. Network work runs on background threads
 * through getFirstDatas and getResultDatas. Those threads then post a code from 1 to 5 to the
 * handler, which updates the adapter, the load-more switch and the footer on the handler's thread.
 * The threads and the handler share resetDatas (all rows shown), parseDatas (the latest page),
 * mIdx (the next page index) and loadCount (the retry counter). onCreateView must run first so
 * that the request key exists before onActivityCreated starts the first load.
 */
package com.daltatra.citybike.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daltatra.citybike.R;
import com.daltatra.citybike.WebActivity;
import com.daltatra.citybike.adapter.BikeInfoAdapter;
import com.daltatra.citybike.entity.Info;
import com.daltatra.citybike.util.BikeHttpRequestConnection;
import com.daltatra.citybike.util.LoginService;
import com.daltatra.citybike.util.ParseInfoList;
import com.daltatra.citybike.view.XListView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 消息列表
 * */
public class InfoFragment extends Fragment{
	private View view;
	private Button mBtnTitle;
	private Context mContext;
	private XListView mListView;
	private ProgressBar mPgb;
	private ParseInfoList parse;
	/**
	 * parseDatas holds only the most recently parsed page, while resetDatas accumulates every page
	 * and is the list the adapter displays.
	 */
	private ArrayList<Info> parseDatas, resetDatas;
	private BikeInfoAdapter adapter;
	private BikeHttpRequestConnection request;
	private String cname;
	private String cmd;
	/**
	 * Page index taken from the server's idx field: null means no successful response yet, and
	 * "-1" means the last page was reached, which stops load-more and shows the footer.
	 */
	private String mIdx;
	private String resultDatas;
	/**
	 * Retry counter shared by the first-load and load-more loops, which stop once it reaches 3;
	 * only the handler resets it to 0.
	 */
	private int loadCount = 0;
	private String key;// 请求数据标识
	private LoginService service;

	public BikeInfoAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BikeInfoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_info, container, false);
		mContext = getActivity();
		service = new LoginService(mContext);
		// The key is sent with every GET request, so it must be set here before onActivityCreated
		// starts any loading thread.
		key = service.initQuestKey().get("key");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBtnTitle = (Button) view.findViewById(R.id.btn_title);
		mBtnTitle.setVisibility(View.GONE);
		mListView = (XListView) view.findViewById(R.id.xListView_info);
		mPgb = (ProgressBar) view.findViewById(R.id.prb);
		request = new BikeHttpRequestConnection(mContext);
		parse = new ParseInfoList();
		mListView.setPullLoadEnable(true);
		mListView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			String path = null;
			String title = null;
			String logo = null;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 减去列表头
				position -= 1;
				// After subtracting the header, tapping the first data row at position 1 gives
				// index 0, and tapping the header gives -1, which returns without launching
				// anything.
				Intent intent = new Intent(getActivity(), WebActivity.class);
				if (position < 0)
					return;
				// The path, title and logo fields are filled only when cmd is "1" and the index is
				// inside resetDatas; otherwise the extras carry whatever the fields held from the
				// previous tap, null at first.
				if(cmd.equals("1")){
					if(position<resetDatas.size()){
						path = "http://www.citybike.example:8088/user/" + resetDatas.get(position).getUrl();
						title = resetDatas.get(position).getTitle();
						logo = resetDatas.get(position).getLogo();
						intent.putExtra("cname", cname);
					}
				}
				intent.putExtra("path",path);
				intent.putExtra("title",title);
				// The logo extra is always present and is an empty string when the row has no
				// logo.
				if(logo!=null){
					intent.putExtra("logo",logo);
				}else{
				    intent.putExtra("logo", "");
				}
				getActivity().startActivity(intent);
			}
		});
		parse = new ParseInfoList();
		parseDatas = new ArrayList<Info>();
		resetDatas = new ArrayList<Info>();
		cname = getArguments().getString("cname");
		cmd = getArguments().getString("cmd");
		if (resetDatas.size() == 0) {
			// Loading runs off the main thread; message 1 is sent whatever getFirstDatas achieved,
			// so the adapter and pull listener are attached even if every request failed.
			new Thread() {
				public void run() {
					getFirstDatas();
					handler.sendEmptyMessage(1);
				}
			}.start();
		}
	}

	/**
	 * Handler bound to the thread that constructs the fragment. Codes: 1 first load done, 2 next
	 * page parsed, 3 refresh done, 4 load-more failed, 5 refresh failed. Codes 2 to 5 are ignored
	 * until the adapter exists.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadCount = 0;
			if (mListView != null && msg.what == 1) {
				mPgb.setVisibility(View.GONE);
				// The adapter is created once and kept, and later updates go through resetAdapter
				// on the same instance.
				if (adapter == null) {
					adapter = new BikeInfoAdapter(mContext, resetDatas, cmd);
					setAdapter(adapter);
				}
				mListView.setAdapter(adapter);
				mListView.setXListViewListener(new InfofragmentIXListViewListener());
			} else if (adapter != null && msg.what == 2) {
				if (mIdx != null) {
					// Skips appending when every item of the parsed page is already in the list,
					// for example when the same page arrives twice.
					if (!resetDatas.containsAll(parseDatas)) {
						resetDatas.addAll(parseDatas);
					}
					if (adapter == null) {
						adapter = new BikeInfoAdapter(mContext, resetDatas, cmd);
					}
					adapter.resetAdapter(resetDatas);
					mListView.setPullLoadEnable(true);
				}
			} else if (adapter != null && msg.what == 3) {
				if (resetDatas != null && adapter != null
						&& resetDatas.size() != 0) {
					adapter.resetAdapter(resetDatas);
				}
				mListView.setPullLoadEnable(true);
			} else if (adapter != null && msg.what == 4) {
				if (mContext != null)
					Toast.makeText(mContext, "加载失败，请您检查网络设置或稍后再试", Toast.LENGTH_SHORT)
							.show();
				mListView.setPullLoadEnable(true);
			} else if (adapter != null && msg.what == 5) {
				if (mContext != null)
					Toast.makeText(mContext, "刷新失败，请您检查网络设置或稍后再试", Toast.LENGTH_SHORT)
							.show();
				mListView.setPullLoadEnable(true);
			}
			// Every message stops both list indicators, then the footer shows only when mIdx is
			// "-1".
			onLoad();
			if (mIdx != null && mIdx.equals("-1")) {
				mListView.setFooterView(true);
			} else
				mListView.setFooterView(false);
		}
	};

	/**
	 * Returns false only when resetDatas is non-empty, and otherwise returns true even if all
	 * requests failed. It fetches page "0" and, while no idx has been parsed, retries until
	 * loadCount reaches 3. If an idx is obtained, it fetches one more page at that index. Example:
	 * the first reply gives idx "0", which is changed to "1", and page 1 is appended too; a reply
	 * with idx "-1" stops after the first page.
	 */
	private boolean getFirstDatas() {
		if (resetDatas == null || resetDatas.size() != 0) {
			return false;
		}
		mIdx = null;
		String result = getResultDatas(cname, "0", cmd);
		if (result != null) {
			mIdx = parseIdx(result);
			parseDatas = parse.parseInfoList(result);
			resetDatas.addAll(parseDatas);
		}
		while (mIdx == null && loadCount != 3) {
			result = getResultDatas(cname, "0", cmd);
			if (result != null) {
				mIdx = parseIdx(result);
				parseDatas = parse.parseInfoList(result);
				resetDatas.addAll(parseDatas);
			}
			loadCount++;
			if (mIdx != null)
				break;
		}
		if (mIdx != null) {
			if (mIdx.equals("0")) {
				mIdx = "1";
			}
			if (!mIdx.equals("-1")) {
				result = getResultDatas(cname, mIdx, cmd);
				if (result != null) {
					mIdx = parseIdx(result);
					parseDatas = parse.parseInfoList(result);
					if (!resetDatas.containsAll(parseDatas)) {
						resetDatas.addAll(parseDatas);
					}
				}
			}
		}
		return true;
	}

	public String getResultDatas(String cname, String idx, String cmd) {
		// cname goes through the single-argument URLEncoder.encode, which uses the platform
		// default charset.
		String http_path = "http://203.0.113.82:16420/sxtd.bike2.01/list.do?cmd="
				+ cmd + "&cname=" + URLEncoder.encode(cname) + "&idx=" + idx;
		String result = request.HttpRequestForGet(http_path, null, key);
		if (result != null) {
			return result;
		}
		return null;
	}

	/**
	 * Returns the idx only when CMD equals "LISTSUCC", storing it in mIdx as well; malformed JSON
	 * or any other CMD gives null, which the callers treat as a failed load.
	 */
	public String parseIdx(String json) {
		if (json != null) {
			try {
				JSONObject jObject = new JSONObject(json);
				if (jObject.getString("CMD").equals("LISTSUCC")) {
					mIdx = jObject.getString("idx");
					return mIdx;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	class InfofragmentIXListViewListener implements XListView.IXListViewListener {
		/**
		 * Disables load-more and empties the list and adapter so that getFirstDatas passes its
		 * empty-list check; success posts 3 after 2 seconds and failure posts 5 after 1 second.
		 */
		public void onRefresh() {
			mListView.setPullLoadEnable(false);
			resetDatas.clear();
			if (adapter != null) {
				adapter.resetAdapter(resetDatas);
			}
			new Thread() {
				public void run() {
					if (getFirstDatas()) {
						handler.sendEmptyMessageDelayed(3, 2000);
					} else
						handler.sendEmptyMessageDelayed(5, 1000);
				}
			}.start();
		}

		public void onLoadMore() {
			// A null index is treated as page "0", so load-more can still start after a failed
			// first load.
			if (mIdx == null) {
				mIdx = "0";
			}
			if (mIdx != null && !mIdx.equals("-1")) {
				mListView.setPullLoadEnable(false);
				new Thread() {
					public void run() {
						resultDatas = getResultDatas(cname, mIdx, cmd);
						// Retries the same index until loadCount reaches 3, then posts 2 with the
						// new page in parseDatas, or 4 if every attempt returned null.
						while (resultDatas == null && loadCount != 3) {
							resultDatas = getResultDatas(cname, mIdx, cmd);
							loadCount++;
						}
						if (resultDatas != null) {
							mIdx = parseIdx(resultDatas);
							parseDatas.clear();
							parseDatas = parse.parseInfoList(resultDatas);
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				}.start();
			} else {
				// At index "-1" only a "no more data" toast is shown, and the indicators are
				// stopped directly because no thread will post to the handler.
				Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();
				onLoad();
			}
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
}
