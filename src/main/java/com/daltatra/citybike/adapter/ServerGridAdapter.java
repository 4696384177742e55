/*
 * Feeds a fixed grid of nine service entries, taking each label and icon from two parallel arrays
 * indexed by position. An optional array of unread counts, indexed the same way, drives a badge on
 * each cell. The divider is hidden on every third cell.
 */
package com.daltatra.citybike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltatra.citybike.R;

public class ServerGridAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Unread counts by cell position; this may be null or shorter than the names array.
     */
    private int[] mNum;
    /**
     * The names and imgs arrays must stay the same length and order, since getView reads both at
     * the same position.
     */
    private String[] names = {"车辆故障", "停电故障", "还车故障", "站点错位",
            "站点新增", "关于app", "缺陷建议", "客服电话", "更多"};
    private int[] imgs = {R.drawable.bike, R.drawable.tingdian, R.drawable.huanche,
            R.drawable.cuowei, R.drawable.xinzeng, R.drawable.guanyuapp, R.drawable.quexian, R.drawable.kefu, R.drawable.added};

    public ServerGridAdapter(Context context, int[] unreadCount) {
        this.mContext = context;
        this.mNum = unreadCount;
    }

    @Override
    public int getCount() {
        // The count comes from names alone, so an imgs array shorter than names would throw at the
        // missing index.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // No item objects or stable ids are given, so callers must work from the position itself.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid, null);
            holder.imgItem = (ImageView) convertView.findViewById(R.id.img_show);
            holder.txtItem = (TextView) convertView.findViewById(R.id.txt_show);
            holder.txtUnreadNum = (TextView) convertView.findViewById(R.id.unread_flg);
            holder.line = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions 2, 5 and 8 close each group of three, so their divider is hidden; the others
        // are set visible again in case the view was recycled from one of them.
        if (position == 2 || position == 5 || position == 8) {
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        holder.imgItem.setImageResource(imgs[position]);
        holder.txtItem.setText(names[position]);
        // With no count for this position, the badge visibility is left as it was, not reset.
        if (mNum != null && position < mNum.length) {
            int num = mNum[position];
            // A zero count hides the badge; any other value, negatives included, is shown as text.
            if (num != 0) {
                holder.txtUnreadNum.setVisibility(View.VISIBLE);
                holder.txtUnreadNum.setText(num + "");
            } else {
                holder.txtUnreadNum.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        private ImageView imgItem;
        private TextView txtItem;
        private TextView txtUnreadNum;
        private View line;
    }
}
