/*
 * Binds a list of Info items to list rows, picking one of two row layouts from each item's status.
 * Each row gets the item's title and time, plus a remote logo loaded through Universal Image
 * Loader or a collapsed image when the logo is empty. When cmd is "0", the unread marker is shown
 * only for items whose time is after the update time held by LoginService. resetAdapter swaps in a
 * shallow copy of a new list and asks the list to redraw.
 */
package com.daltatra.citybike.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltatra.citybike.R;
import com.daltatra.citybike.entity.Info;
import com.daltatra.citybike.util.DateUtils;
import com.daltatra.citybike.util.LoginService;

import java.util.ArrayList;

public class BikeInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Info> parseDatas;
	private Context mContext;
	private String cmd = "";
	/**
	 * ListView requires every value from getItemViewType to lie in 0 to count minus 1, so this
	 * count must stay at 2 while TYPE_1 is 0 and TYPE_2 is 1.
	 */
	public final int VIEW_TYPE = 2;
	public final int TYPE_1 = 0;
	public final int TYPE_2 = 1;

	public BikeInfoAdapter(Context context, ArrayList<Info> parseDatas,
			String cmd) {
		this.mContext = context;
		this.parseDatas = parseDatas;
		this.cmd = cmd;
		inflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return parseDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return parseDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getItemViewType(int position) {
		// Status 0 selects TYPE_2, the xlist_item layout. Any other status, such as 3, selects
		// TYPE_1, the xlist_item_title layout.
		if (parseDatas.get(position).getStatus() == 0) {
			return TYPE_2;
		} else {
			return TYPE_1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemtype = getItemViewType(position);
		HolderView holder = null;
		// Because the view type is reported per row, a recycled convertView always carries a
		// layout of the same type. Both layouts must hold all four ids looked up below, or the
		// later setText and setVisibility calls hit null.
		if (convertView == null) {
			holder = new HolderView();
			switch (itemtype) {
			case TYPE_1:
				convertView = inflater.inflate(R.layout.xlist_item_title, null);
				break;
			case TYPE_2:
				convertView = inflater.inflate(R.layout.xlist_item, null);
				break;
			}
			holder.imgInfoPicture = (ImageView) convertView
					.findViewById(R.id.img_info);
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.txt_info_title);
			holder.txtTime = (TextView) convertView
					.findViewById(R.id.txt_info_time);
			holder.txtNew = (TextView) convertView
					.findViewById(R.id.unread_info_number);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		String logo = parseDatas.get(position).getLogo();
		holder.txtTitle.setText(parseDatas.get(position).getTitle());
		holder.txtTime.setText(parseDatas.get(position).getTm());
		// The update time is read again each time a row is bound, so a newly stored time shows up
		// on the next redraw.
		LoginService ls = new LoginService(mContext);
		String updateTime = ls.initUpdateTime();
		// Only cmd "0" touches txtNew. With any other cmd, the marker keeps the visibility its
		// layout or its recycled row already had.
		if (cmd.equals("0") && updateTime != null) {
			if (parseDatas.get(position).getTm() != null
					&& DateUtils.isAfter(parseDatas.get(position).getTm(),
							updateTime)) {
				holder.txtNew.setVisibility(View.VISIBLE);
			} else {
				holder.txtNew.setVisibility(View.INVISIBLE);
			}

		}
		// A null logo throws here. An empty logo hides the image with GONE, so the row takes no
		// space for it.
		if (!logo.equals("")) {
			holder.imgInfoPicture.setVisibility(View.VISIBLE);
			// While the image loads, the placeholder is shown. Results are cached in memory and on
			// disk, and RGB_565 stores 2 bytes per pixel instead of 4.
			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_photo_72)
					.cacheOnDisk(true)
					.cacheInMemory(true)
					.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
					.build();
			ImageLoader.getInstance().displayImage(logo,
					holder.imgInfoPicture, displayImageOptions);
		} else {
			holder.imgInfoPicture.setVisibility(View.GONE);
		}

		return convertView;
	}

	/** 更新adapter数据 **/
	public void resetAdapter(ArrayList<Info> infos) {
		// The shallow copy means later adds or removes on the caller's list do not change the rows
		// until resetAdapter is called again.
		this.parseDatas = (ArrayList<Info>) infos.clone();
		this.notifyDataSetChanged();
	}

	static class HolderView {
		private ImageView imgInfoPicture;
		private TextView txtTitle;
		private TextView txtTime;
		private TextView txtNew;
	}

}
