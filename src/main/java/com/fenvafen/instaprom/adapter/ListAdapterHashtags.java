/*
 * Rows are inflated from the layout id the caller passes, which must contain txtHashtag, txtLikes
 * and txtComments. Inflated rows are reused through convertView. Each count goes through
 * FormatBigNumbers and is followed by a space and the localized word. The list is held by
 * reference, so changes to it need notifyDataSetChanged.
 */
package com.fenvafen.instaprom.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.models.HashTags;
import com.fenvafen.instaprom.util.FormatBigNumbers;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the statistics hashtag list: each tag with the likes and comments of the posts that
 * carry it.
 */
public class ListAdapterHashtags extends BaseAdapter {

    int layoutResourceId;
    Activity activity;
    List<HashTags> hashTagsList = new ArrayList<>();

    public ListAdapterHashtags(Activity activity, int layoutResourceId, List<HashTags> hashTagsList) {
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        this.hashTagsList = hashTagsList;
    }

    @Override
    public int getCount() {
        return hashTagsList.size();
    }

    @Override
    public Object getItem(int position) {
        return hashTagsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Passing the parent with attachToRoot false applies the row's layout params without
            // adding the row to the list; the ListView adds it itself.
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }
        // Lookups run on every bind, recycled rows included.
        TextView txtHashtag = (TextView) convertView.findViewById(R.id.txtHashtag);
        TextView txtLikes = (TextView) convertView.findViewById(R.id.txtLikes);
        TextView txtComments = (TextView) convertView.findViewById(R.id.txtComments);

        HashTags hashTag = hashTagsList.get(position);
        txtHashtag.setText(hashTag.getName());
        // The same pattern serves both counts: formatted number, a space, then the string
        // resource.
        txtLikes.setText(FormatBigNumbers.format(hashTag.getLikesCount()) + " " + activity.getResources().getString(R.string.likes));
        txtComments.setText(FormatBigNumbers.format(hashTag.getCommentsCount()) + " " + activity.getResources().getString(R.string.comments));

        return convertView;
    }
}
