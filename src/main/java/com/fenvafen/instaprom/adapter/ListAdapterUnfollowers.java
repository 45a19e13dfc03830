/*
 * Each row shows the avatar, user name and unfollow time, plus a checkbox bound to isChecked. A
 * toggle does not change the object in the list: it writes a replacement record with the flipped
 * flag through RealmController and then calls notifyDataSetChanged. The box therefore shows the
 * new state only when the list reflects the stored records.
 */
package com.fenvafen.instaprom.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.models.Unfollowers;
import com.fenvafen.instaprom.realm.RealmController;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the unfollowers list. Ticking a row stores isChecked = 1 for that user, and
 * UnfollowersTask then likes a few of the user's photos.
 */
public class ListAdapterUnfollowers extends BaseAdapter {

    int layoutResourceId;
    Activity activity;
    List<Unfollowers> unfollowersList = new ArrayList<>();
    /**
     * Fetched once per adapter from the activity and shared by every row's toggle.
     */
    private RealmController realmController;

    public ListAdapterUnfollowers(Activity activity, int layoutResourceId, List<Unfollowers> unfollowersList) {
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        this.unfollowersList = unfollowersList;
        this.realmController = RealmController.with(activity);
    }

    @Override
    public int getCount() {
        return unfollowersList.size();
    }

    @Override
    public Object getItem(int position) {
        return unfollowersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }
        View parentLayout = convertView.findViewById(R.id.parentLayout);
        ImageView imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
        TextView txtUsername = (TextView) convertView.findViewById(R.id.txtUsername);
        TextView txtSubtitle = (TextView) convertView.findViewById(R.id.txtSubtitle);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

        final Unfollowers unfollower = unfollowersList.get(position);
        // Only a non-empty picture URL is loaded.
        if (unfollower.getProfilePic() != null && unfollower.getProfilePic().length() > 0) {
            Glide.with(activity).load(unfollower.getProfilePic()).into(imgProfile);
        }
        txtUsername.setText(unfollower.getUserName());
        // The second line shows the stored unfollow time text.
        txtSubtitle.setText(unfollower.getUnfollowTime());
        // Set on every bind because a reused view may carry another row's state.
        checkBox.setChecked(unfollower.getIsChecked() == 1);

        // A new listener per bind captures this row's record, so a reused view writes only for its
        // current occupant.
        View.OnClickListener toggleCheck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored row is replaced by its primary key, userId, with the flag flipped.
                int isChecked = unfollower.getIsChecked() == 1 ? 0 : 1;
                // Every other field is copied from the row so that only the flag changes; a row at
                // 1 is written back with 0.
                realmController.updateUnfollowersCheck(new Unfollowers(unfollower.getUserId(), unfollower.getUserName(),
                        unfollower.getProfilePic(), unfollower.getUnfollowTime(), unfollower.getFullName(), isChecked));
                notifyDataSetChanged();
            }
        };
        parentLayout.setOnClickListener(toggleCheck);
        // The box gets the same listener as the row, so tapping the box writes to the store as
        // well.
        checkBox.setOnClickListener(toggleCheck);

        return convertView;
    }
}
