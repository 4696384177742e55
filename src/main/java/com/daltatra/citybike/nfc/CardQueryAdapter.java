/*
 * Adapter that shows a list of TransactionBean records, one row per bean with time, type and
 * amount text. It keeps the caller's list by reference, so changes to that list appear after
 * notifyDataSetChanged. Rows are recycled through a ViewHolder stored in each row's tag.
 */
package com.daltatra.citybike.nfc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltatra.citybike.R;

import java.util.List;

/**
 * 公共交通卡交易记录适配
 */
public class CardQueryAdapter extends BaseAdapter {

	private Context mContext;
	private List<TransactionBean> mDatas;

	public CardQueryAdapter(Context context, List<TransactionBean> beans) {
		this.mContext = context;
		this.mDatas = beans;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must not be null, because the count and every row
		// read it directly.
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not stay stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the item layout once and caches its three text views in the tag. A
		// recycled row reuses the cached holder, which skips the repeat lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent ignores the root layout params in the item layout.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_card_query, null);
			holder.txtTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.txtType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.txtAmount = (TextView) convertView.findViewById(R.id.tv_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three texts are set on every call, because a recycled row still shows the previous
		// bean's values.
		TransactionBean bean = mDatas.get(position);
		holder.txtTime.setText(bean.getTransactionTime());
		holder.txtType.setText(bean.getTransactionType());
		holder.txtAmount.setText(bean.getTransactionAmount());
		return convertView;
	}

	static class ViewHolder {
		private TextView txtTime;
		private TextView txtType;
		private TextView txtAmount;
	}
}
