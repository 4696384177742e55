/*
 * Lists transit route options from the Baidu map search as numbered rows. Each row's text joins
 * the instructions of every step in that route.
 */
package com.daltatra.citybike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.route.TransitRouteLine;
import com.daltatra.citybike.R;

import java.util.List;

public class BusInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<TransitRouteLine> mDatas;

	public BusInfoAdapter(Context context, List<TransitRouteLine> mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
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
					R.layout.list_item_bus_line, null);
			holder.txtBusInfo = (TextView) convertView
					.findViewById(R.id.txt_show_bus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The step instructions are joined with no separator. An empty step list yields just the
		// numbered label.
		List<TransitRouteLine.TransitStep> steps = mDatas.get(position).getAllStep();
		StringBuffer stepBuffer = new StringBuffer();
		for(int i=0;i<steps.size();i++){
			stepBuffer.append(steps.get(i).getInstructions());
		}
		// The label is 1-based, so position 0 shows as 选择1 and position 2 as 选择3.
		holder.txtBusInfo.setText("\t选择" + (position + 1) + ":"
				+ stepBuffer);
		return convertView;
	}

	static class ViewHolder {
		private TextView txtBusInfo;
	}
}
