/*
 * Shows a question's conversation as chat rows in two layouts. A reply from a state other than 1
 * uses the reply layout with the app icon. Every other entry uses the other layout, with an avatar
 * loaded from a stored image path. The text for those entries comes from getInfo, which formats
 * fields c_1 to c_4 with labels chosen by item. addItemNotifiChange appends to the list passed in
 * and redraws.
 */
package com.daltatra.citybike.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltatra.citybike.R;
import com.daltatra.citybike.entity.Content;
import com.daltatra.citybike.util.FileUtils;
import com.daltatra.citybike.util.LoginService;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class QuestContentAdapter extends BaseAdapter {
	private LayoutInflater li;
	private int item;
	private ArrayList<Content> beans = null;
	private Context mContext;
	/**
	 * These two type constants are the only values getItemViewType returns, so the count of 2
	 * keeps them in range.
	 */
	private final int ITEM_TYPES = 2;
	private final int TYPE_0 = 0;
	private final int TYPE_1 = 1;

	public QuestContentAdapter(Context context, ArrayList<Content> beans,
			int item) {
		// 主界面个信息项
		this.beans = beans;
		// 二级界面的信息选项
		this.item = item;
		this.mContext = context;
		li = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPES;
	}

	@Override
	public int getItemViewType(int position) {
		// A non-null answer with any state but 1 gives TYPE_1. For example, answer "ok" with state
		// 0 gives TYPE_1, while state 1 or a null answer gives TYPE_0.
		String answer = beans.get(position).getContent();
		int state = beans.get(position).getIs_state();
		// 用户是否有回答而且是员工回答的情况
		if (answer != null && 1 != state) {
			return TYPE_1;
		} else {
			return TYPE_0;
		}
	}

	/**
	 * 从路径中获取图片并显示
	 * */
	public static Bitmap getLoacalBitmap(String url) {
		// The stream closes when the try block ends. An IOException, including a missing file,
		// returns null, and a stream that does not decode also yields null from decodeStream.
		try (FileInputStream fis = new FileInputStream(url)) {
			return BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void setImage(ImageView view) {
		LoginService ls = new LoginService(mContext);
		// A null path leaves the view's image as it was. An existing file is decoded; otherwise
		// the default avatar is shown.
		String path = ls.initSearchImagePath();
		if (path != null) {
			if (FileUtils.isExists(path)) {
				view.setImageBitmap(getLoacalBitmap(path)); // 设置Bitmap
			} else {
				view.setImageResource(R.drawable.default_useravatar);
			}
		}
	}

	private String getInfo(Content content) {
		String info = null;
		String answer = content.getContent();
		String c1 = content.getC_1();
		String c2 = content.getC_2();
		String c3 = content.getC_3();
		String c4 = content.getC_4();
		// A template is chosen only when c2 is present and there is no answer. An item outside 0
		// to 6 leaves info null, and getView then keeps the old text.
		if (c2 != null && answer == null) {
			switch (item) {
			case 0:
				info = "站点编号:" + c1 + "\n故障地点:" + c2 + "\n故障原因:"
						+ c4;
				break;
			case 1:
				info = "站点编号:" + c1 + "\n故障地点:" + c2 + "\n故障原因:"
						+ c4;
				break;
			case 2:
				info = "站点编号:" + c1 + "\n故障地点:" + c2 + "\n故障原因:"
						+ c4;
				break;
			case 3:
				info = "站点编号:" + c1 + "\n错位方向:" + c2 + "\n错位距离:"
						+ c3 + "\n调整建议:" + c4;
				break;
			case 4:
				info = "地标建筑:" + c1 + "\n新增位置:" + c2 + "\n新增原因:"
						+ c4;
				break;
			case 5:
				info = "问题类型:" + c2 + "\n问题原因:" + c3 + "\n修改建议:"
						+ c4;
				break;
			case 6:
				info = "站点编号:" + c1 + "\n问题类型:" + c2 + "\n缺陷原因:"
						+ c3 + "\n调整建议:" + c4;
				break;
			}
		} else if (c2 != null || answer == null) {
			// This branch returns c4 when c2 is present or the answer is null. It is reached with
			// both set, or with both null. Only a null c2 with an answer present returns the
			// answer.
			info = c4;
		} else {
			info = answer;
		}
		return info;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Content content = beans.get(position);
		int type = getItemViewType(position);
		PeopleView holder = null;
		if (convertView == null) {
			holder = new PeopleView();
			switch (type) {
			case TYPE_0:
				convertView = li.inflate(R.layout.list_item_bikes, null);
				break;
			case TYPE_1:
				convertView = li.inflate(R.layout.list_item_bikeuser, null);
				break;
			}
			holder.time = (TextView) convertView.findViewById(R.id.txt_time);
			holder.mImgTitle = (ImageView) convertView
					.findViewById(R.id.img_title);
			holder.mTxtmessage = (TextView) convertView
					.findViewById(R.id.txt_msg);
			convertView.setTag(holder);
		} else {
			holder = (PeopleView) convertView.getTag();
		}
		// Time is set for both types before the switch, so recycled rows always show their own
		// time.
		holder.time.setText(content.getCreate_time());
		switch (type) {
		case TYPE_0:
			setImage(holder.mImgTitle);// 设置图像
			String info = getInfo(content);
			if (info != null) {
				holder.mTxtmessage.setText(info);
			}
			break;
		case TYPE_1:
			// Reply rows always show the app icon and the raw answer text, skipping getInfo.
			holder.mImgTitle.setImageResource(R.drawable.app_icon);
			holder.mTxtmessage.setText(content.getContent());
			break;
		}
		return convertView;
	}

	/** 追加一条数据并更新adapter **/
	public void addItemNotifiChange(Content content) {
		// No copy is made, so the list the caller passed to the constructor grows as well.
		this.beans.add(content);
		this.notifyDataSetChanged();
	}

	static class PeopleView {
		ImageView mImgTitle;
		TextView mTxtmessage;
		TextView time;
	}

}
