/*
 * Connects the subscription dialog's layout to SubsDialog. bind looks up each required view by id
 * and assigns the ones SubsDialog holds as fields. It routes clicks on the close image and the
 * three subscribe buttons to the matching dialog methods. The views that carry listeners are also
 * kept in the InnerUnbinder that bind returns, so a later unbind can detach those listeners and
 * null the dialog's fields. bind must run once per inflated layout before any field is read, and
 * unbind may run at most once afterwards.
 */
package com.fenvafen.instaprom.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.instaprom.R;

public class SubsDialog$$ViewBinder<T extends SubsDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so each view that gets a listener can be recorded in it as
    // soon as it is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.bestOffer, "field 'bestOffer'");
    target.bestOffer = finder.castView(view, R.id.bestOffer, "field 'bestOffer'");
    // findRequiredView throws an exception quoting this description if the layout lacks the id, so
    // a missing view fails at bind time instead of surfacing later as a null field.
    view = finder.findRequiredView(source, R.id.imgClose, "field 'imgClose' and method 'imgCloseClick'");
    target.imgClose = finder.castView(view, R.id.imgClose, "field 'imgClose'");
    unbinder.imgClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imgCloseClick();
      }
    });
    view = finder.findRequiredView(source, R.id.imageBG, "field 'imageBG'");
    target.imageBG = finder.castView(view, R.id.imageBG, "field 'imageBG'");
    view = finder.findRequiredView(source, R.id.button1_2, "field 'button1_2'");
    target.button1_2 = finder.castView(view, R.id.button1_2, "field 'button1_2'");
    view = finder.findRequiredView(source, R.id.button2_2, "field 'button2_2'");
    target.button2_2 = finder.castView(view, R.id.button2_2, "field 'button2_2'");
    view = finder.findRequiredView(source, R.id.button2_3, "field 'button2_3'");
    target.button2_3 = finder.castView(view, R.id.button2_3, "field 'button2_3'");
    // The three subscribe buttons are never stored on the dialog; only the unbinder keeps them,
    // which is why unbind clears their listeners through its own fields.
    view = finder.findRequiredView(source, R.id.btnSubs1, "method 'relButton1Click'");
    unbinder.btnSubs1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.relButton1Click();
      }
    });
    view = finder.findRequiredView(source, R.id.btnSubs2, "method 'relButton2Click'");
    unbinder.btnSubs2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.relButton2Click();
      }
    });
    view = finder.findRequiredView(source, R.id.btnSubs3, "method 'relButton3Click'");
    unbinder.btnSubs3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.relButton3Click();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SubsDialog> implements Unbinder {
    private T target;

    View imgClose;

    View btnSubs1;

    View btnSubs2;

    View btnSubs3;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call is rejected because the first one nulled target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.bestOffer = null;
      imgClose.setOnClickListener(null);
      target.imgClose = null;
      target.imageBG = null;
      target.button1_2 = null;
      target.button2_2 = null;
      target.button2_3 = null;
      btnSubs1.setOnClickListener(null);
      btnSubs2.setOnClickListener(null);
      btnSubs3.setOnClickListener(null);
    }
  }
}
