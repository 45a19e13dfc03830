/*
 * Shows the subscription offer as a dialog over SubsActivity. onCreateView binds the layout, reads
 * the user, the locale and three stored plan prices, and writes each plan's price per day onto its
 * button. It then schedules a scale animation that reveals the best-offer badge. Tapping a plan
 * logs an Answers event with the user id, username and country, then hands the purchase to the
 * host's weekly, monthly or quarterly handler, while the close image dismisses the dialog. The
 * click handlers read fields set in onCreateView, and the host activity must be a SubsActivity.
 */
package com.fenvafen.instaprom.dialogs;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.blur.BlurBuilder;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.subscription.SubsActivity;

import java.util.Locale;

public class SubsDialog extends DialogFragment {
    @BindView(R.id.bestOffer)
    ImageView bestOffer;
    @BindView(R.id.imgClose)
    ImageView imgClose;
    @BindView(R.id.imageBG)
    ImageView imageBG;
    @BindView(R.id.button1_2)
    Button button1_2;
    @BindView(R.id.button2_2)
    Button button2_2;
    @BindView(R.id.button2_3)
    Button button2_3;

    @OnClick(R.id.imgClose)
    public void imgCloseClick(){
        this.dismiss();
    }

    /**
     * Set in onCreateView. locale and userInfo feed the analytics attributes of the subscribe
     * handlers, and contentView is the host view that makeBlurBackground blurs.
     */
    private Locale locale;
    private View contentView;
    private UserInfo userInfo;

    @OnClick(R.id.btnSubs1)
    public void relButton1Click(){
        // The event is logged before the host starts the weekly purchase; content ids 301, 302 and
        // 303 with types 7, 30 and 90 tell the three buttons apart in the analytics.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Button Clicked")
                .putContentType("Subs Button 7")
                .putContentId("301")
                .putCustomAttribute("User ID", userInfo.getUserId())
                .putCustomAttribute("Username", userInfo.getUserName())
                .putCustomAttribute("Country", locale.getCountry()));
        ((SubsActivity) getActivity()).onSubscribeButtonClickedWeekly();
    }

    @OnClick(R.id.btnSubs2)
    public void relButton2Click(){
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Button Clicked")
                .putContentType("Subs Button 30")
                .putContentId("302")
                .putCustomAttribute("User ID", userInfo.getUserId())
                .putCustomAttribute("Username", userInfo.getUserName())
                .putCustomAttribute("Country", locale.getCountry()));
        ((SubsActivity) getActivity()).onSubscribeButtonClickedMonthly();
    }

    @OnClick(R.id.btnSubs3)
    public void relButton3Click(){
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Button Clicked")
                .putContentType("Subs Button 90")
                .putContentId("303")
                .putCustomAttribute("User ID", userInfo.getUserId())
                .putCustomAttribute("Username", userInfo.getUserName())
                .putCustomAttribute("Country", locale.getCountry()));
        ((SubsActivity) getActivity()).onSubscribeButtonClickedQuarterly();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_subs, container, false);
        ButterKnife.bind(this, v);
        // Both window calls come before DialogFragment sets the dialog's content after
        // onCreateView returns, because requestFeature is rejected once content exists.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transperent3)));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        userInfo = Constants.takeUserInfo(getActivity());
        contentView = ((SubsActivity)getActivity()).getContentView();

        locale = getResources().getConfiguration().locale;

        TinyDB tinyDB = new TinyDB(getActivity());
        // Missing prices default to 1.99, 2.99 and 4.99, but the currency symbol is used as TinyDB
        // returns it.
        Double priceWeekly = tinyDB.getDouble("priceWeekly", 1.99);
        Double priceMonthly = tinyDB.getDouble("priceMonthly", 2.99);
        Double priceQuarterly = tinyDB.getDouble("priceQuarterly", 4.99);
        String currencySymbol = tinyDB.getString("currencySymbol");

        // Fall back to default prices when the stored price truncates to zero
        if (priceWeekly.intValue() == 0)
            priceWeekly = 1.99;
        // The check truncates, so a stored 0.99 is replaced while 1.00 and above are kept.
        if (priceMonthly.intValue() == 0)
            priceMonthly = 2.99;
        if (priceQuarterly.intValue() == 0)
            priceQuarterly = 4.99;

        // Each plan price is spread over its length in days. With the defaults, 1.99 / 7 is about
        // 0.284, 2.99 / 30 about 0.0997 and 4.99 / 90 about 0.0554.
        Double dailyPriceWeekly = priceWeekly / 7;
        Double dailyPriceMonthly = priceMonthly / 30;
        Double dailyPriceQuarterly = priceQuarterly / 90;

        String day = getResources().getString(R.string.day);

        // "%.2f" rounds to two places in the default locale, so the defaults show as the symbol
        // followed by 0.28, 0.10 and 0.06, then the day string.
        button1_2.setText(currencySymbol + String.format("%.2f", dailyPriceWeekly) + day);
        button2_2.setText(currencySymbol + String.format("%.2f", dailyPriceMonthly) + day);
        button2_3.setText(currencySymbol + String.format("%.2f", dailyPriceQuarterly) + day);

        Animation animScale = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale);
        // The badge becomes visible only when the scale animation starts; the end and repeat
        // callbacks do nothing.
        animScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bestOffer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The Handler belongs to the thread running onCreateView, so the animation starts on that
        // thread one second later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bestOffer.startAnimation(animScale);
            }
        }, 1000);

        return v;
    }

    /**
     * Sets a blurred image of the host content view as the dialog window background. It blurs at
     * once if the view already has a width, and otherwise waits for a global layout pass.
     */
    private void makeBlurBackground() {
        if(contentView.getWidth() > 0){
            Bitmap image = BlurBuilder.blur(contentView);
            getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(),image));
        }else {
            // Wait until the content view is laid out before blurring it
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Bitmap image = BlurBuilder.blur(contentView);
                            getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), image));
                        }
                    });
        }
    }
}
