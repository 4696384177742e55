/*
 * Shows a paged news list in a pull-to-refresh XListView and opens a tapped item in WebActivity.
 * onActivityCreated wires the views, reads the cname and cmd arguments and requests the first page
 * with idx "0". ResponseListener appends each page to resetDatas, stores the server's next idx in
 * mIdx and posts message 0 or 1 to mHander. On message 0 the handler shows the data; on message 1
 * it requests the page in mIdx, or reports the end when mIdx is "-1". isLoading blocks overlapping
 * refresh and load-more requests until the handler or an error listener clears it.
 */
package com.daltatra.citybike.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.daltatra.citybike.R;
import com.daltatra.citybike.WebActivity;
import com.daltatra.citybike.adapter.BikeInfoAdapter;
import com.daltatra.citybike.entity.BikeInfoData;
import com.daltatra.citybike.entity.Info;
import com.daltatra.citybike.util.DateUtils;
import com.daltatra.citybike.util.HttpRequestVollery;
import com.daltatra.citybike.util.LoginService;
import com.daltatra.citybike.util.PaseJsonForGson;
import com.daltatra.citybike.util.ScreenUtil;
import com.daltatra.citybike.view.XListView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 生活资讯
 */
public class BikeInfoFragment extends Fragment {
	private View view;
	private ProgressBar mPgb;
	private XListView mListView;
	private BikeInfoAdapter adapter;
	private int status;
	private Context mContext;
	/**
	 * Page cursor sent as idx. "0" means first page: the progress bar may show and existing items
	 * are cleared. "-1" means no further pages. It is replaced by the server's idx after each
	 * successful response.
	 */
	private String mIdx = "0";
	private String cname, cmd;
	private Button mBtnTitle;
	private boolean isLoading = false;
	private boolean isShowPgb = false;
	/**
	 * The title button scrolls to the top only on its second click. The first click sets this
	 * flag, and setListViewPos clears it again.
	 */
	private boolean isSecondClick = false;
	private HttpRequestVollery request;
	private boolean scrollFlag = false;// 标记是否滑动
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置
	private InfoOnClickListener mClick;
	public BikeInfoAdapter getAdapter() {
		return adapter;
	}
	public void setAdapter(BikeInfoAdapter adapter) {
		this.adapter = adapter;
	}
	public void setListener(InfoOnClickListener click) {
		this.mClick = click;
	}
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	/**
	 * Holds the items of every loaded page in order. The adapter is built on this same list, so
	 * clearing it also empties the displayed rows.
	 */
	private ArrayList<Info> resetDatas;// 全局数据（统一调配数据）
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because onActivityCreated finds its child views through it.
		view = inflater.inflate(R.layout.fragment_info, container, false);
		mContext = getActivity();
		return view;
	}
 
	// listview 定位
	private void setListViewPos(int index) {
		isSecondClick = false;
		// smoothScrollToPosition needs API 8 (FROYO); older devices jump with setSelection
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mListView.smoothScrollToPosition(index);
		} else {
			mListView.setSelection(index);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = (XListView) view.findViewById(R.id.xListView_info);
		mBtnTitle = (Button) view.findViewById(R.id.btn_title);
		mBtnTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSecondClick) {
					isSecondClick = true;
				} else {
					// 回到顶端
					setListViewPos(0);
				}
			}
		});
		mPgb = (ProgressBar) view.findViewById(R.id.prb);
		request = new HttpRequestVollery(mContext); 
		// 设置 是否加载更多 
		mListView.setPullLoadEnable(true);
		mListView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
		mListView.setDividerHeight(1);
		// 设置 上  下拉刷新数据
		mListView.setXListViewListener(new InfofragmentIXListViewListener());
		// 设置滚动监听
		mListView.setOnScrollListener(new BikeInfoOnScrollListener());
		 
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// These are fields of the listener, not locals, so they keep the values of the
			// previous click when a new click fills nothing.
			String path = null,title =null,logo = null;
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,int position, long id) {
				// Row positions are shifted down by one, so row 1 maps to resetDatas index 0.
				// Position 0 becomes -1 and is ignored.
				position = position - 1;
				Intent intent = new Intent(getActivity(), WebActivity.class);
				if(position>=0){
				if (cmd.equals("0")) {
					if (position < resetDatas.size()) {
						 String tm = new LoginService(mContext).initUpdateTime();
						 if(tm!=null){
						  // When an update time is stored and this item's tm is later, the item's
						  // tm is passed to the listener set through setListener.
						  if(DateUtils.isAfter(resetDatas.get(position).getTm(), tm)){
							  mClick.onclickInfo(resetDatas.get(position).getTm());
						  } 
						 }
						 path = "http://www.bikenews.example:8088/news/"+resetDatas.get(position).getUrl();
						title = resetDatas.get(position).getTitle();
						logo = resetDatas.get(position).getLogo();
						intent.putExtra("cname", "新闻资讯");
					}
				}
				intent.putExtra("path", path);
				intent.putExtra("title", title);
				// An empty string is sent when there is no logo, so WebActivity always receives
				// the extra.
				if(logo!=null){
					intent.putExtra("logo", logo);
				}else{
					intent.putExtra("logo", "");
				}
				getActivity().startActivity(intent);
				} 
		}
		});
		// 保存全局数据
		resetDatas = new ArrayList<Info>();
		// 获取fragment传递过来的参数
		cname = getArguments().getString("cname");
		// The arguments must carry cname and cmd. Both go into every request query, and cmd also
		// decides how clicks are handled.
		cmd = getArguments().getString("cmd");
		getBikeDatas("http://203.0.113.82:16420/sxtd.bike2.01/list.do", mIdx, cname);
	}
	
	
	/**
	 * 当上拉 获取数据以后，停止刷新
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 displays the loaded data. Message 1 fetches the page in mIdx or reports
			// that no pages are left.
			switch (msg.what) {
			case 0:
				mPgb.setVisibility(View.GONE);
				// isLoading is cleared here, once a page is shown, when no more pages come, and when a
				// request fails. Until then, refresh and load-more requests are ignored.
				isLoading = false;
				// A new adapter is built while the list has at most 10 items, or when there is none
				// yet. Larger lists are updated in place on the existing adapter.
				if(resetDatas.size()<=10 && status==0 || adapter==null){
					adapter = new BikeInfoAdapter(mContext,resetDatas,cmd);
					mListView.setAdapter(adapter);
					} else {
					 adapter.resetAdapter(resetDatas);
					}
				break;
			case 1:
				// For example, after a response with idx "3", this requests idx=3. A null mIdx or
				// "-1" ends paging with a toast.
				if (mIdx != null&&!mIdx.equals("-1")) {
					getBikeDatas("http://203.0.113.82:16420/sxtd.bike2.01/list.do", mIdx,
							cname);
				}else{
					Toast toast = Toast.makeText(mContext,
							"没有更多数据了", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					isLoading = false;
				}
				break;
			default:
				break;
			}
			// Runs after every message so the list's refresh and load-more indicators are stopped.
			onLoad();
		}
	};

 
	/*
	 * 获取 最新的  信息
	 */
	private void getBikeDatas(final String url, final String idx,
			final String cname) {
		// The progress bar appears only for the first page and only until a pull refresh sets
		// isShowPgb. Nothing in this class sets isShowPgb back to false.
		if ("0".equals(mIdx)) {
			if (!isShowPgb) {
				mPgb.setVisibility(View.VISIBLE);
			}
		}
		// The query is built from cmd, cname and idx. The one-argument URLEncoder.encode uses the
		// platform default charset.
		request.request(
				url + "?cmd=" + cmd + "&cname="
						+ URLEncoder.encode(cname) + "&idx=" + idx,
				new ResponseListener(), new ServerErrorListener());
	}
	
	/**
	 * 服务器 错误 监听
	 *
	 */
	class ServerErrorListener implements Response.ErrorListener{
		@Override
		public void onErrorResponse(VolleyError error) {
			mPgb.setVisibility(View.GONE);
			isLoading = false;
			onLoad();
			// Other error types only reset the loading state, with no toast.
			if (error instanceof ServerError) {
                // other 500 error
				Toast.makeText(mContext, "服务器 故障,请稍后再试" , Toast.LENGTH_LONG).show();
            } else if(error instanceof NoConnectionError){ 
            	Toast.makeText(mContext, "无网络连接,请检查网络" , Toast.LENGTH_LONG).show();
            } else if(error instanceof TimeoutError){
            	Toast.makeText(mContext, "连接服务器超时,请检查网络或者稍后再试" , Toast.LENGTH_LONG).show();
            }
		}
	}
	/**
	 * 服务器响应  监听
	 *
	 */
	class ResponseListener implements Response.Listener<JSONObject>{
		@Override
		public void onResponse(JSONObject response) {
			BikeInfoData data = PaseJsonForGson.paseJson(
					response.toString(), BikeInfoData.class);
			if (data != null) {
				// Only a CMD of "LISTSUCC" counts as success. Any other value stops loading and
				// leaves the list unchanged.
				if (data.getCMD().equals("LISTSUCC")) {
					ArrayList<Info> list = data.getData();
					// 点击 菜单清除原有（上次的）数据
					if (mIdx.equals("0") && adapter != null) {
						resetDatas.clear();
						adapter.resetAdapter(resetDatas);
					}
					// 返回下次读取到page ,此处是为了判断是否进行下次的读取动作
					mIdx = data.getIdx();
					if (list != null && list.size() != 0) {
						resetDatas.addAll(list);
						// When the returned idx is "1", message 1 sends another request at once
						// instead of displaying first. An empty page also leads to message 1,
						// which then fetches again or shows the end toast.
						if ("1".equals(mIdx)) {
							mHander.sendEmptyMessage(1);
						} else {
							mHander.sendEmptyMessage(0);
						}
					} else {
						mHander.sendEmptyMessage(1);
					}
				} else {
					mPgb.setVisibility(View.GONE);
					isLoading = false;
					onLoad();
				}

			}
		}
	}

	/**
	 * listView 滚动监听
	 * 
	 */
	class BikeInfoOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			/**
			 * 表示已经停止滚动listView了. 寻找当前listview可视区域中的第一条和最后一条
			 */
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				scrollFlag = false;
				// Any scroll that settles restores the title text that the upward-drag hint
				// replaced.
				mBtnTitle.setText("资讯");
				int position = mListView.getLastVisiblePosition();
				int totleCount = mListView.getCount();
				int firstPosition = mListView.getFirstVisiblePosition();
				break;
			/**
			 * 表示正在滚动
			 */
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrollFlag = true;
				break;
			/**
			 * 手指离开后列表仍在惯性滑动
			 */
			case SCROLL_STATE_FLING:
				// Clearing the flag during a fling makes onScroll ignore inertial movement. Only
				// finger drags change the title.
				scrollFlag = false;
				break;
			default:
				break;
			}
		}

		/**
		 * view: 视图对象 firstVisibleItem: 第一个可见item的索引 visibleItemCount: 显示的item的总个数
		 * totalItemCount:数据item的总个数
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			/**
			 * 一个toolbar标题 的展示 当listview 向上回滚时做展示
			 */
			if (scrollFlag
					&& ScreenUtil.getScreenViewBottomHeight(mListView) <= ScreenUtil
							.getScreenHeight(getActivity())) {
				// While dragging with the list bottom within the screen height, a drop in the
				// first visible index changes the title to the hint. For example, 5 to 3 changes
				// it, while 3 to 5 only records 5.
				if (firstVisibleItem > lastVisibleItemPosition) {
					lastVisibleItemPosition = firstVisibleItem;
				} else if (firstVisibleItem < lastVisibleItemPosition) {
					lastVisibleItemPosition = firstVisibleItem;
					mBtnTitle.setText("双击此处回到顶部");
				}
			}
		}
	}
	/**
	 * Implemented by the host and set through setListener. It receives the time of a clicked item
	 * that is newer than the stored update time.
	 */
	public interface InfoOnClickListener {
		// 回调方法，调用时传递当前item的时间
		public void onclickInfo(String tm);
	}
	/**
	 * 上下 刷新数据 监听
	 * 
	 */
	class InfofragmentIXListViewListener implements XListView.IXListViewListener{
		@Override
		public void onRefresh() {
			  if(!isLoading){ // 仅在没有正在加载数据时刷新
				  // Resetting the cursor makes the response clear the old items. Setting isShowPgb
				  // keeps the progress bar hidden for this and later first-page loads.
				  mIdx = "0"; 
				  isShowPgb = true;
				    isLoading = true;
					mListView.setFooterView(true);
			        mHander.sendEmptyMessage(1);   
			  } 
		}
		@Override
		public void onLoadMore() {
			if(!isLoading){
				// mIdx is left unchanged, so message 1 requests the next page the server reported,
				// or shows the end toast when mIdx is "-1".
				mListView.setFooterView(false);
				isLoading = true;
				mHander.sendEmptyMessage(1); 
			}
		}
	}
}
