/*
 * Attaches the views of FragmentStatsTabBestTime's layout to its fields, wires two tab clicks, and
 * returns an unbinder that undoes both. bind looks up each required view by id in source and casts
 * it into the matching field. For tab1 and tab3 it sets a debounced click listener that forwards
 * to the fragment's handler methods, and it stores those two views on the InnerUnbinder so their
 * listeners can be removed later. createUnbinder is the hook that supplies that unbinder. bind
 * must run before the fields are used, and a second unbind throws.
 */
package com.fenvafen.instaprom.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.instaprom.R;

public class FragmentStatsTabBestTime$$ViewBinder<T extends FragmentStatsTabBestTime> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup so that the tab views found below can be stored on
    // it as they are bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.txtBestTimeTitle, "field 'txtBestTimeTitle'");
    target.txtBestTimeTitle = finder.castView(view, R.id.txtBestTimeTitle, "field 'txtBestTimeTitle'");
    view = finder.findRequiredView(source, R.id.txtBestTime, "field 'txtBestTime'");
    target.txtBestTime = finder.castView(view, R.id.txtBestTime, "field 'txtBestTime'");
    view = finder.findRequiredView(source, R.id.txtLikesCount, "field 'txtLikesCount'");
    target.txtLikesCount = finder.castView(view, R.id.txtLikesCount, "field 'txtLikesCount'");
    view = finder.findRequiredView(source, R.id.txtMon, "field 'txtMon'");
    target.txtMon = finder.castView(view, R.id.txtMon, "field 'txtMon'");
    view = finder.findRequiredView(source, R.id.txtTue, "field 'txtTue'");
    target.txtTue = finder.castView(view, R.id.txtTue, "field 'txtTue'");
    view = finder.findRequiredView(source, R.id.txtWed, "field 'txtWed'");
    target.txtWed = finder.castView(view, R.id.txtWed, "field 'txtWed'");
    view = finder.findRequiredView(source, R.id.txtThu, "field 'txtThu'");
    target.txtThu = finder.castView(view, R.id.txtThu, "field 'txtThu'");
    view = finder.findRequiredView(source, R.id.txtFri, "field 'txtFri'");
    target.txtFri = finder.castView(view, R.id.txtFri, "field 'txtFri'");
    view = finder.findRequiredView(source, R.id.txtSat, "field 'txtSat'");
    target.txtSat = finder.castView(view, R.id.txtSat, "field 'txtSat'");
    view = finder.findRequiredView(source, R.id.txtSun, "field 'txtSun'");
    target.txtSun = finder.castView(view, R.id.txtSun, "field 'txtSun'");
    view = finder.findRequiredView(source, R.id.imgHeart, "field 'imgHeart'");
    target.imgHeart = finder.castView(view, R.id.imgHeart, "field 'imgHeart'");
    // tab1 and tab3 have no fields on the fragment, so only the unbinder keeps a reference to
    // them, which unbind needs in order to detach their listeners.
    view = finder.findRequiredView(source, R.id.tab1, "method 'tab1Clicked'");
    unbinder.tab1View = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap reaches
    // tab1Clicked once; the same applies to tab3 below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.tab1Clicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tab3, "method 'tab3Clicked'");
    unbinder.tab3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.tab3Clicked(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends FragmentStatsTabBestTime> implements Unbinder {
    /**
     * Set to null by unbind, so it also serves as the flag that the bindings were already cleared.
     */
    private T target;

    View tab1View;

    View tab3View;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second call finds target null and fails here rather than running unbind(T) on a null
      // fragment.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears every field that bind assigned and removes both tab listeners, so the views stop
     * holding the fragment.
     */
    protected void unbind(T target) {
      target.txtBestTimeTitle = null;
      target.txtBestTime = null;
      target.txtLikesCount = null;
      target.txtMon = null;
      target.txtTue = null;
      target.txtWed = null;
      target.txtThu = null;
      target.txtFri = null;
      target.txtSat = null;
      target.txtSun = null;
      target.imgHeart = null;

      tab1View.setOnClickListener(null);

      tab3View.setOnClickListener(null);

    }
  }
}
