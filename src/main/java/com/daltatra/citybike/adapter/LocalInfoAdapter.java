/*
 * Lists station names in rows, taken from either a SiteInfo list or a plain string array. The list
 * wins when it is non-null, and rows are recycled through a ViewHolder.
 */
package com.daltatra.citybike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltatra.citybike.R;
import com.daltatra.citybike.entity.SiteInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<SiteInfo> localSiteDatas;
	private String[] data;
	String siteName;

	public LocalInfoAdapter(Context context, List<SiteInfo> localSiteDatas,
			String[] data) {
		this.mContext = context;
		this.localSiteDatas = new ArrayList<SiteInfo>();
		this.localSiteDatas = localSiteDatas;
		this.data = data;
	}

	@Override
	public int getCount() {
		// getCount and getView check the sources in the same order, so each position indexes the
		// source that set the count. When both are null, the list is empty.
		if (localSiteDatas != null) {
			return localSiteDatas.size();
		}else if(data != null){
			return data.length;
		}else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_gps_site, null);
			holder.txtSite = (TextView) convertView
					.findViewById(R.id.txt_show_site);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(localSiteDatas != null){
			// Each station name gets a fixed suffix. A station named X shows as X自行车租赁点.
			holder.txtSite.setText(localSiteDatas.get(position).getSitename()
					+ "自行车租赁点");
		}else if(data != null){
			// Array entries are shown exactly as given, with no suffix.
			holder.txtSite.setText(data[position]);
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView txtSite;
	}

}
