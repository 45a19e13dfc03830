/*
 * Connects FragmentStatsTab1 to its inflated layout. bind finds each required view by id, casts
 * four of them into the fragment's fields, and puts debounced click listeners on the tab2 and tab3
 * views that call the fragment's handlers. The InnerUnbinder it returns keeps those two views, so
 * that unbind can later clear the fields and remove the listeners. unbind may run only once.
 */
package com.fenvafen.instaprom.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.instaprom.R;

public class FragmentStatsTab1$$ViewBinder<T extends FragmentStatsTab1> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created first so the two tab views found below can be stored on it for later unbinding.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The string names the field or method that needs this id, so an error for a missing view
    // points at the binding that failed.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.circularProgress, "field 'circularProgress'");
    target.circularProgress = finder.castView(view, R.id.circularProgress, "field 'circularProgress'");
    view = finder.findRequiredView(source, R.id.circularProgress2, "field 'circularProgress2'");
    target.circularProgress2 = finder.castView(view, R.id.circularProgress2, "field 'circularProgress2'");
    view = finder.findRequiredView(source, R.id.avloading, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.avloading, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.tab2, "method 'tab2Clicked'");
    unbinder.tab2View = view;
    // A debouncing listener drops clicks that arrive right after an accepted one, so a quick
    // double tap switches fragments only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tab2Clicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tab3, "method 'tab3Clicked'");
    unbinder.tab3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tab3Clicked(p0);
      }
    });
    return unbinder;
  }

  /**
   * Kept as a separate method so a subclass can return its own InnerUnbinder subtype.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FragmentStatsTab1> implements Unbinder {
    private T target;

    View tab2View;

    View tab3View;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null after the first unbind, so a second call throws here instead of
      // touching the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.listView = null;
      target.circularProgress = null;
      target.circularProgress2 = null;
      target.loadingLayout = null;

      tab2View.setOnClickListener(null);
      tab3View.setOnClickListener(null);
    }
  }
}
