/*
 * Fills the list view, the progress container and one offline message on a FragmentSearchUsers
 * instance from the source view and its context's resources. It returns an unbinder that later
 * nulls the two view fields. Each view must be present, otherwise findRequiredView fails with the
 * field's name in its message.
 */
package com.fenvafen.instaprom.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.instaprom.R;
import com.vlonjatg.progressactivity.ProgressActivity;

public class FragmentSearchUsers$$ViewBinder<T extends FragmentSearchUsers> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.progressActivity, "field 'progressActivity'");
    target.progressActivity = finder.castView(view, R.id.progressActivity, "field 'progressActivity'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.internetIsOff = res.getString(R.string.internetIsOff);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FragmentSearchUsers> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The unbinder can be used once: after the first call target is null, so a repeat throws.
      // internetIsOff is left in place.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.listView = null;
      target.progressActivity = null;
    }
  }
}
