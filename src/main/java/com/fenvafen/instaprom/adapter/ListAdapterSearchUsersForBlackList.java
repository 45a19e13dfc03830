/*
 * Each row shows the avatar, user name and full name, plus a checkbox that mirrors the in-memory
 * isChecked flag. A tap on the row or on the box runs the same toggle: it first writes to the
 * store through RealmController, then flips the flag on the list object, then calls
 * notifyDataSetChanged so the box is redrawn from that flag. An added user is stored as an
 * Unfollowers record and is removed again by user id.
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
import com.fenvafen.instaprom.models.SearchUsers;
import com.fenvafen.instaprom.models.Unfollowers;
import com.fenvafen.instaprom.realm.RealmController;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of found or blacklisted users. A ticked row (isChecked 1) is in the blacklist; ticking or
 * unticking adds the user to it or removes the user from it at once.
 */
public class ListAdapterSearchUsersForBlackList extends BaseAdapter {

    int layoutResourceId;
    Activity activity;
    List<SearchUsers> usersList = new ArrayList<>();
    /**
     * Fetched once per adapter from the activity and used by every row's toggle.
     */
    private RealmController realmController;

    public ListAdapterSearchUsersForBlackList(Activity activity, int layoutResourceId, List<SearchUsers> usersList) {
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        this.usersList = usersList;
        this.realmController = RealmController.with(activity);
    }

    @Override
    public int getCount() {
        return usersList.size();
    }

    @Override
    public Object getItem(int position) {
        return usersList.get(position);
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

        final SearchUsers user = usersList.get(position);
        // Only a non-empty avatar URL is loaded.
        if (user.getAvatar() != null && user.getAvatar().length() > 0) {
            Glide.with(activity).load(user.getAvatar()).into(imgProfile);
        }
        txtUsername.setText(user.getUserName());
        txtSubtitle.setText(user.getFullName());
        // Set on every bind because a reused view may carry the state of another row.
        checkBox.setChecked(user.getIsChecked() == 1);

        // A new listener per bind captures this row's user, so a reused view toggles only its
        // current occupant.
        View.OnClickListener toggleBlacklist = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getIsChecked() == 1) {
                    // Removes the user from the store by id before clearing the list flag.
                    realmController.deleteFromBlacklist(user.getUserId());
                    user.setIsChecked(0);
                } else {
                    // The stored record copies the user's id, name, avatar, unfollow time and full
                    // name, with its own flag set to 0; only the list's object is marked 1.
                    realmController.addNewUnfollower(new Unfollowers(user.getUserId(), user.getUserName(),
                            user.getAvatar(), user.getUnfollowTime(), user.getFullName(), 0));
                    user.setIsChecked(1);
                }
                // The redraw resets the box from the flag, overriding the box's own toggle from
                // the click.
                notifyDataSetChanged();
            }
        };
        parentLayout.setOnClickListener(toggleBlacklist);
        // The box gets the same listener as the row, so a tap on either one changes the store.
        checkBox.setOnClickListener(toggleBlacklist);

        return convertView;
    }
}
