/*
 * Shows card ride records as rows. Each row has labelled card number, rent and return station,
 * rent and return time, and the fee. resetAdapter replaces the records with a shallow copy and
 * redraws.
 */
package com.daltatra.citybike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltatra.citybike.R;
import com.daltatra.citybike.entity.CardInfo;

import java.util.ArrayList;

/**
 * 
 * @description 一卡通适配
 */
public class CardInfoAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CardInfo> mDatas;

	public CardInfoAdapter(Context context, ArrayList<CardInfo> cardList) {
		this.mContext = context;
		this.mDatas = cardList;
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
		// The six text views are found once when a row view is first inflated. Recycled views
		// reuse them through the tag, so every field is set again on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_card, null);
			holder.txtCardId = (TextView) convertView
					.findViewById(R.id.txt_card_number);
			holder.txtLendSite = (TextView) convertView
					.findViewById(R.id.txt_lend_site);
			holder.txtLendTime = (TextView) convertView
					.findViewById(R.id.txt_lend_time);
			holder.txtBackSite = (TextView) convertView
					.findViewById(R.id.txt_back_site);
			holder.txtBackTime = (TextView) convertView
					.findViewById(R.id.txt_back_time);
			holder.txtBackFee = (TextView) convertView.findViewById(R.id.txt_fee);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each value is joined to its label with string concatenation, so a null field shows as
		// the text "null" after the label.
		holder.txtCardId.setText("一卡通号:" + mDatas.get(position).getCardid());
		holder.txtLendSite.setText("借车站点:" + mDatas.get(position).getLendsite());
		holder.txtLendTime.setText("借车时间:" + mDatas.get(position).getLendtime());
		holder.txtBackSite.setText("还车站点:" + mDatas.get(position).getBacksite());
		holder.txtBackTime.setText("还车时间:" + mDatas.get(position).getBacktime());
		String fee = mDatas.get(position).getFee();
		// The fee can arrive as null or as the literal text "null". Both leave the fee line
		// empty. The value is divided by 100 for display: "250" shows as 2.5元. Text that is not
		// numeric makes parseDouble throw NumberFormatException.
		if (fee != null && !fee.equals("null")) {
			holder.txtBackFee.setText("扣费金额:" + Double.parseDouble(fee) / 100.0
					+ "元");
		} else {
			holder.txtBackFee.setText("");
		}
		return convertView;
	}

	/** 更新adapter数据 **/
	public void resetAdapter(ArrayList<CardInfo> cardInfos) {
		// Because the records are cloned, the caller's later changes to its own list do not reach
		// the rows until the next reset.
		this.mDatas = (ArrayList<CardInfo>) cardInfos.clone();
		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		private TextView txtCardId;
		private TextView txtLendSite;
		private TextView txtLendTime;
		private TextView txtBackSite;
		private TextView txtBackTime;
		private TextView txtBackFee;
	}
}
