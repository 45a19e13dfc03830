/*
 * Connects the task-type dialog's layout to DialogChooseTaskType. bind stores the two row layouts
 * in the dialog's fields and routes clicks on the back image and the account and tag buttons to
 * the matching handlers, passing the clicked view. The three clickable views are kept only in the
 * returned InnerUnbinder. Its unbind clears their listeners and the two row fields, and it may be
 * called once.
 */
package com.fenvafen.instaprom.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.instaprom.R;

public class DialogChooseTaskType$$ViewBinder<T extends DialogChooseTaskType> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.relRow1, "field 'relRow1'");
    target.relRow1 = finder.castView(view, R.id.relRow1, "field 'relRow1'");
    view = finder.findRequiredView(source, R.id.relRow2, "field 'relRow2'");
    target.relRow2 = finder.castView(view, R.id.relRow2, "field 'relRow2'");
    // Clicks go through DebouncingOnClickListener, which ignores a further click on any bound view
    // until the main thread has finished with the current one.
    view = finder.findRequiredView(source, R.id.imgBack, "method 'onBackClicked'");
    unbinder.imgBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnByAccount, "method 'onAccountClicked'");
    unbinder.btnByAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccountClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnByTag, "method 'onTagClicked'");
    unbinder.btnByTag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTagClicked(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DialogChooseTaskType> implements Unbinder {
    private T target;

    View imgBack;

    View btnByAccount;

    View btnByTag;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Throws on a second call because the first one nulled target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.relRow1 = null;
      target.relRow2 = null;
      imgBack.setOnClickListener(null);
      btnByAccount.setOnClickListener(null);
      btnByTag.setOnClickListener(null);
    }
  }
}
