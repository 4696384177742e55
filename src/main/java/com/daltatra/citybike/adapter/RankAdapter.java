/*
 * Binds a list of Rank entries to ranked rows, one per position, and turns each entry's time in
 * seconds into an hours, minutes and seconds label. getView reuses rows through a ViewHolder
 * stored in the view's tag. It loads the avatar from the server's upload folder through the shared
 * ImageLoader. The first three positions get their own icons and a grey background. Entries whose
 * time is zero are drawn as blank rows.
 */
package com.daltatra.citybike.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltatra.citybike.R;
import com.daltatra.citybike.entity.Rank;
import com.daltatra.citybike.view.BikeRankListView;

import java.util.ArrayList;

public class RankAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Rank> mDatas;
    private LayoutInflater inflater;

    /**
     * Splits a second count into hours, minutes and seconds; 3725 gives 3725/3600 = 1 hour,
     * (3725/60)%60 = 62%60 = 2 minutes and 3725%60 = 5 seconds. Hours are not wrapped, so 90000
     * gives 25 hours.
     */
    private String getTime(int seconds) {
        return (seconds / 3600) + "小时" + ((seconds / 60) % 60) + "分钟" + ((seconds % 60) % 60) + "秒";
    }

    /**
     * The list is held by reference, not copied, so changes made by the caller show on the next
     * getView.
     */
    public RankAdapter(Context mContext, ArrayList<Rank> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to a Rank and shift when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views looked up once; recycled rows get the same
        // holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_red_rank_item, null);
            viewHolder.mTxtMe = (TextView) convertView.findViewById(R.id.txt_nickname);
            viewHolder.mTxtTime = (TextView) convertView.findViewById(R.id.txt_time);
            viewHolder.mImgIcon = (ImageView) convertView.findViewById(R.id.rank_number);
            viewHolder.mImgUser = (ImageView) convertView.findViewById(R.id.rank_user_ico);
            viewHolder.mLinearBack = (RelativeLayout) convertView.findViewById(R.id.item_back);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // While the BikeRankListView reports it is measuring, the row comes back unbound, so no
        // image request or text update runs for measurement-only passes.
        if (parent instanceof BikeRankListView) {
            BikeRankListView hListView = (BikeRankListView) parent;
            if (hListView.isOnMeasure()) {
                return convertView;
            }
        }
        String photo = mDatas.get(position).getPhoto();
        // An empty or null photo name falls back to the app icon, so a recycled row never keeps a
        // previous user's avatar.
        if (photo != null && !photo.equals("")) {
            String photoURL = "http://203.0.113.10:16420/citybike/upload/" + photo;
            // Shows the default avatar while loading, caches in memory and on disk, and decodes as
            // RGB_565 at two bytes per pixel to keep cached bitmaps small.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_useravatar)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader.getInstance().displayImage(photoURL, viewHolder.mImgUser, options);
        } else {
            viewHolder.mImgUser.setImageResource(R.drawable.app_icon);
        }
        int mtime = mDatas.get(position).getMtime();
        // Each branch sets the text, icon and background, so a recycled row carries nothing over
        // from the entry it showed before.
        if (mtime != 0) {
            viewHolder.mTxtMe.setText(mDatas.get(position).getNickname());
            viewHolder.mTxtTime.setText(getTime(mtime));
            // Rank is taken from the list position, so the list must already be sorted best-first.
            if (position == 0) {
                viewHolder.mImgIcon.setImageResource(R.drawable.one);
                viewHolder.mLinearBack.setBackgroundColor(Color.parseColor("#f2f2f2"));
            } else if (position == 1) {
                viewHolder.mImgIcon.setImageResource(R.drawable.tow);
                viewHolder.mLinearBack.setBackgroundColor(Color.parseColor("#f2f2f2"));
            } else if (position == 2) {
                viewHolder.mImgIcon.setImageResource(R.drawable.three);
                viewHolder.mLinearBack.setBackgroundColor(Color.parseColor("#f2f2f2"));
            } else {
                viewHolder.mImgIcon.setImageResource(R.drawable.rank_icon);
                viewHolder.mLinearBack.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        } else {
            // A zero time clears every field and makes the background transparent, so the row
            // stays in the list but shows nothing.
            viewHolder.mTxtMe.setText("");
            viewHolder.mTxtTime.setText("");
            viewHolder.mImgIcon.setImageDrawable(null);
            viewHolder.mLinearBack.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    static class ViewHolder {
        private ImageView mImgIcon;
        private ImageView mImgUser;
        private TextView mTxtMe;
        private TextView mTxtTime;
        private RelativeLayout mLinearBack;
    }
}
