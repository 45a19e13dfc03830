// Stand-in for com.vlonjatg.progressactivity.ProgressActivity (the library is not served here):
// a RelativeLayout whose own children are its content. It shows either that content, a spinning
// ProgressBar, or an empty state (icon, title, description) in its centre.
package com.vlonjatg.progressactivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ProgressActivity extends RelativeLayout {

    private final List<View> contentViews = new ArrayList<>();
    private ProgressBar loadingView;
    private LinearLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptyDescription;

    public ProgressActivity(Context context) {
        super(context);
    }

    /**
     * attrs reaches only RelativeLayout; this stub reads none of the library's own styling
     * attributes, so the three states always look as they are built below.
     */
    public ProgressActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child != loadingView && child != emptyView) {
            contentViews.add(child);
        }
    }

    public void showContent() {
        setContentVisibility(View.VISIBLE);
        hide(loadingView);
        hide(emptyView);
    }

    public void showLoading() {
        setContentVisibility(View.GONE);
        hide(emptyView);
        if (loadingView == null) {
            loadingView = new ProgressBar(getContext());
            addView(loadingView, centred());
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    public void showEmpty(Drawable emptyImageDrawable, String emptyTextTitle, String emptyTextContent) {
        setContentVisibility(View.GONE);
        hide(loadingView);
        if (emptyView == null) {
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            emptyView = new LinearLayout(getContext());
            emptyView.setOrientation(LinearLayout.VERTICAL);
            emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
            emptyView.setPadding(padding, padding, padding, padding);
            emptyImage = new ImageView(getContext());
            emptyView.addView(emptyImage);
            emptyTitle = new TextView(getContext());
            emptyTitle.setTextSize(18);
            emptyTitle.setTypeface(Typeface.DEFAULT_BOLD);
            emptyTitle.setTextColor(Color.DKGRAY);
            emptyTitle.setGravity(Gravity.CENTER);
            emptyView.addView(emptyTitle);
            emptyDescription = new TextView(getContext());
            emptyDescription.setTextColor(Color.GRAY);
            emptyDescription.setGravity(Gravity.CENTER);
            emptyView.addView(emptyDescription);
            addView(emptyView, centred());
        }
        emptyImage.setImageDrawable(emptyImageDrawable);
        emptyTitle.setText(emptyTextTitle);
        emptyDescription.setText(emptyTextContent);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void setContentVisibility(int visibility) {
        for (View view : contentViews) {
            view.setVisibility(visibility);
        }
    }

    private static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private static LayoutParams centred() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        return params;
    }
}
