/*
 * Shows map search suggestions from the Baidu map search as rows of key, city and district.
 * resetAdapter swaps in a shallow copy of new suggestions and redraws.
 */
package com.daltatra.citybike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.daltatra.citybike.R;

import java.util.ArrayList;

public class MapSearchInfoAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SuggestionResult.SuggestionInfo> searchDatas;

	public MapSearchInfoAdapter(Context context,
			ArrayList<SuggestionResult.SuggestionInfo> searchDatas) {
		this.mContext = context;
		this.searchDatas = searchDatas;
	}

	@Override
	public int getCount() {
		return searchDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The holder is kept as a field and overwritten on every getView call. It is only used within
	 * the call that set it.
	 */
	HolderView holderView = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_list, null);
			holderView.txtKey = (TextView) convertView
					.findViewById(R.id.txt_key);
			holderView.txtCity = (TextView) convertView
					.findViewById(R.id.txt_city);
			holderView.txtDistrict = (TextView) convertView
					.findViewById(R.id.txt_district);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
			// Every row writes its own suggestion, so a recycled view keeps no earlier text; a row
			// for another city shows that city.
			if (searchDatas.size() != 0) {
					holderView.txtKey.setText(searchDatas.get(position).key);
					holderView.txtCity.setText(searchDatas.get(position).city);
					holderView.txtDistrict
							.setText(searchDatas.get(position).district);
				}
		return convertView;
	}

	/** 更新adapter数据 **/
	public void resetAdapter(ArrayList<SuggestionResult.SuggestionInfo> suggestionInfos) {
		// Cloning decouples the shown suggestions from the caller's list. The list passed in must
		// not be null.
		this.searchDatas = (ArrayList<SuggestionResult.SuggestionInfo>) suggestionInfos
				.clone();
		this.notifyDataSetChanged();
	}

	static class HolderView {
		private TextView txtKey;
		private TextView txtCity;
		private TextView txtDistrict;
	}
}
