/*
 * Binds liked-history records to a grid by building ImageViews in code and reusing them through
 * convertView; Glide loads the thumbnails asynchronously. The list is held by reference, so its
 * owner changes it and calls notifyDataSetChanged to refresh.
 */
package com.fenvafen.instaprom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.models.LikedHistoryPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of the photos liked in the current task: square thumbnails, three to a row.
 */
public class ImageAdapter extends BaseAdapter {

    private Context context;
    private List<LikedHistoryPojo> likedHistoryList = new ArrayList<>();

    public ImageAdapter(Context context, List<LikedHistoryPojo> likedHistoryList) {
        this.context = context;
        this.likedHistoryList = likedHistoryList;
    }

    @Override
    public int getCount() {
        return likedHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return likedHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // Row height is a third of the screen width, which gives square cells when three
            // columns fill the width. On a 1080-pixel-wide screen each cell is 360 pixels.
            int size = context.getResources().getDisplayMetrics().widthPixels / 3;
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The silver background shows until Glide has drawn the thumbnail.
            imageView.setBackgroundColor(context.getResources().getColor(R.color.fbutton_color_silver));
        } else {
            imageView = (ImageView) convertView;
        }

        String thumbUrl = likedHistoryList.get(position).getMediaThumbUrl();
        // A null or empty URL is never handed to Glide.
        if (thumbUrl != null && thumbUrl.length() > 0) {
            Glide.with(context).load(thumbUrl).into(imageView);
        }
        return imageView;
    }
}
