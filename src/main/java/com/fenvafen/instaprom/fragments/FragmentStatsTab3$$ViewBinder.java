/*
 * Wires a FragmentStatsTab3 to its inflated view. bind looks up the list and progress views by id
 * and stores them in the fragment's fields. It then attaches debounced click listeners to the tab1
 * and tab2 views, which call the fragment's tab1Clicked and tab2Clicked. The returned
 * InnerUnbinder keeps both clickable views so that unbind can detach their listeners and null the
 * fragment's view fields, and it works for a single unbind only.
 */
package com.fenvafen.instaprom.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.instaprom.R;
import com.vlonjatg.progressactivity.ProgressActivity;

public class FragmentStatsTab3$$ViewBinder<T extends FragmentStatsTab3> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each clickable view can be recorded on it as soon as it is
    // found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent from source, so the layout must contain every
    // id looked up here; the description string names the field or method in that failure.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.progressActivity, "field 'progressActivity'");
    target.progressActivity = finder.castView(view, R.id.progressActivity, "field 'progressActivity'");
    view = finder.findRequiredView(source, R.id.tab1, "method 'tab1Clicked'");
    unbinder.tab1View = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // does not trigger tab1Clicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tab1Clicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tab2, "method 'tab2Clicked'");
    unbinder.tab2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tab2Clicked(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FragmentStatsTab3> implements Unbinder {
    private T target;

    View tab1View;

    View tab2View;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled after the first unbind, so a second call throws instead of touching
      // released views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.listView = null;
      target.progressActivity = null;

      // The tab views are kept on the unbinder because the fragment has no fields for them, and
      // only here can their listeners be removed.
      tab1View.setOnClickListener(null);
      tab2View.setOnClickListener(null);
    }
  }
}
