/*
 * Shows a list of QuestionList entries as rows with a title and an unread flag. It recycles row
 * views through a ViewHolder kept in each view's tag. resetAdapter replaces the list with a
 * shallow copy and refreshes.
 */
package com.daltatra.citybike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltatra.citybike.R;
import com.daltatra.citybike.entity.QuestionList;

import java.util.ArrayList;

public class BikeServerAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<QuestionList> mQuestList;
	private Context mContext;

	public BikeServerAdapter(Context context,
			ArrayList<QuestionList> questList) {
		this.mContext = context;
		this.mQuestList = questList;
		inflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return mQuestList.size();
	}

	@Override
	public Object getItem(int position) {
		return 0;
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
			convertView = inflater.inflate(R.layout.list_item_server, null);
			holder.mTxtQuestTitle = (TextView) convertView
					.findViewById(R.id.txt_quest_title);
			holder.mTxtQuestFlg = (TextView) convertView
					.findViewById(R.id.unread_flg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title = mQuestList.get(position).getTitle();
		// When the title is null, the text view keeps whatever text it already held, which can
		// come from a recycled row.
		if (title != null) {
			holder.mTxtQuestTitle.setText(title);
		}
		int is_read = mQuestList.get(position).getIs_read();
		// is_read 0 shows the flag and 1 hides it. Any other value leaves the flag's visibility as
		// it was.
		if (is_read == 0) {
			holder.mTxtQuestFlg.setVisibility(View.VISIBLE);
		} else if (is_read == 1) {
			holder.mTxtQuestFlg.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/** 更新adapter数据 **/
	public void resetAdapter(ArrayList<QuestionList> quests) {
		// Because it is a copy, the caller's later changes to its list do not affect the rows
		// until the next reset.
		this.mQuestList = (ArrayList<QuestionList>) quests.clone();
		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		private TextView mTxtQuestTitle;
		private TextView mTxtQuestFlg;
	}
}
