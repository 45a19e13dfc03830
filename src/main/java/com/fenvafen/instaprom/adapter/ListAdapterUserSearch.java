/*
 * Binds a list of UsersSearch entries to row views and keeps at most one of them selected. getView
 * fills each row with a picture, the user name, and either a private marker or a formatted
 * follower count. It wires both the whole row and its radio button to the same toggle logic. That
 * toggle clears the previously selected entry, flips the tapped one, records its index in
 * selectedPosition and redraws the list, and callers read the choice back through
 * getSelectedPosition. The adapter works on the very list it was given, so the selected flags it
 * sets are visible to whoever owns that list.
 */
package com.fenvafen.instaprom.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.models.UsersSearch;
import com.fenvafen.instaprom.realm.RealmController;
import com.fenvafen.instaprom.util.FormatBigNumbers;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterUserSearch extends BaseAdapter{

    int layoutResourceId;
    Activity activity;
    /**
     * The empty list is replaced in the constructor, so getCount and getItem follow the caller's
     * list.
     */
    List<UsersSearch> usersList = new ArrayList<>();
    private RealmController realmController;
    /**
     * Index of the entry currently marked selected, or -1 when none is; it must stay in step with
     * the isSelected flags so a new tap can clear the old entry.
     */
    private int selectedPosition = - 1;

    public ListAdapterUserSearch(Activity activity, int layoutResourceId, List<UsersSearch> usersList) {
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
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list view supplies one, and layoutResourceId is
        // inflated only otherwise, so every field set below must be set on every path to overwrite
        // the previous user's values.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }
        TextView txtUsername = (TextView)convertView.findViewById(R.id.txtUsername);
        View parentLayout = convertView.findViewById(R.id.parentLayout);
        TextView txtSubtitle = (TextView)convertView.findViewById(R.id.txtSubtitle);
        ImageView imgProfile = (ImageView)convertView.findViewById(R.id.imgProfile);
        ImageView imgLocked = (ImageView)convertView.findViewById(R.id.imgLocked);
        RadioButton radioButton = (RadioButton)convertView.findViewById(R.id.radioButton);

        try{
            // Only a non-empty URL is handed to Glide; a null or zero-length URL falls through to
            // the default avatar.
            if(usersList.get(position).getProfilePicUrl() != null && usersList.get(position).getProfilePicUrl().length() > 0){
                Glide.with(activity).load(usersList.get(position).getProfilePicUrl()).into(imgProfile);

            }else{
                // a recycled row drops the picture of the user it showed before
                Glide.clear(imgProfile);
                imgProfile.setImageResource(R.drawable.ic_avatar);
            }
        }catch(IndexOutOfBoundsException e){

        }
        txtUsername.setText(usersList.get(position).getUserName());
        // The check state comes from the model rather than the view, so a recycled row shows the
        // right state for its new user.
        radioButton.setChecked(usersList.get(position).isSelected());
        // Both branches set the visibility, text and colour of every affected view because a
        // recycled row may have shown the other kind of account; INVISIBLE keeps the hidden view's
        // space, so the row layout does not shift.
        if(usersList.get(position).isPrivate()){
            imgLocked.setVisibility(View.VISIBLE);
            radioButton.setVisibility(View.INVISIBLE);
            txtSubtitle.setText(activity.getResources().getString(R.string.isPrivateAcc));
            txtSubtitle.setTextColor(activity.getResources().getColor(R.color.orange_private));

        }else{
            // The subtitle is the count formatted by FormatBigNumbers, a space, then the followers
            // string resource.
            txtSubtitle.setText(FormatBigNumbers.format(usersList.get(position).getAdditionalInfo())+" "+activity.getResources().getString(R.string.followers));
            txtSubtitle.setTextColor(activity.getResources().getColor(R.color.grey_a9));
            imgLocked.setVisibility(View.INVISIBLE);
            radioButton.setVisibility(View.VISIBLE);
        }

        // Trace: with entry 2 selected, tapping row 5 clears 2, selects 5 and sets
        // selectedPosition to 5; tapping row 5 again finds it selected, so isChecked stays false,
        // 5 is cleared and selectedPosition returns to -1.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                boolean isChecked = false;
                    // position was captured when the row was bound, so the size check skips a tap
                    // on a row whose index no longer exists in a shrunk list.
                    if(usersList.size() > position){
                        if(!usersList.get(position).isSelected()){
                            isChecked = true;
                        }
                        // Clearing the old entry first keeps the single-selection rule; when the
                        // tapped row is the old one, the next step sets its final state anyway.
                        if(selectedPosition >= 0){
                            usersList.get(selectedPosition).setSelected(false);
                        }

                        usersList.get(position).setSelected(isChecked);

                        // notifyDataSetChanged rebinds the rows so the previously selected row's
                        // radio button unchecks on screen.
                        notifyDataSetChanged();
                        if(isChecked){
                            selectedPosition = position;
                        }else{
                            selectedPosition = -1;
                        }
                    }
                } catch (NullPointerException | IndexOutOfBoundsException e) {

                }

            }
        });
        // Same toggle as the row click; a RadioButton marks itself checked when clicked, and the
        // rebind from notifyDataSetChanged then resets it to the model's state, so a second tap
        // does clear it.
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    boolean isChecked = false;
                    if(usersList.size() > position){
                        if(!usersList.get(position).isSelected()){
                            isChecked = true;
                        }
                        if(selectedPosition >= 0){
                            usersList.get(selectedPosition).setSelected(false);
                        }

                        usersList.get(position).setSelected(isChecked);

                        notifyDataSetChanged();
                        if(isChecked){
                            selectedPosition = position;
                        }else{
                            selectedPosition = -1;
                        }
                    }
                } catch (NullPointerException | IndexOutOfBoundsException e) {

                }

            }
        });

        return convertView;
    }

    /**
     * Returns -1 when nothing is selected.
     */
    public int getSelectedPosition(){
        return selectedPosition;
    }
}
