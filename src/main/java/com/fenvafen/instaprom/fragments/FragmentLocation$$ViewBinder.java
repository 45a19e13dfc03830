/*
 * Connects a FragmentLocation instance to the views and strings of its inflated layout, and later
 * lets go of the view references. bind looks up each required id on the source, casts the view to
 * the field's type and assigns it, then reads four strings from the resources of the source's
 * context. The returned InnerUnbinder holds the target until unbind is called, and unbind can run
 * only once.
 */
package com.fenvafen.instaprom.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.instaprom.R;

public class FragmentLocation$$ViewBinder<T extends FragmentLocation> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // If the layout has no view with this id, findRequiredView fails here and names the field in
    // its message, so bind stops before the remaining fields are set.
    view = finder.findRequiredView(source, R.id.relativeSelectHashtag, "field 'relativeSelectHashtag'");
    target.relativeSelectHashtag = view;
    view = finder.findRequiredView(source, R.id.btnStart, "field 'btnStart'");
    target.btnStart = finder.castView(view, R.id.btnStart, "field 'btnStart'");
    view = finder.findRequiredView(source, R.id.textView, "field 'textView'");
    target.textView = finder.castView(view, R.id.textView, "field 'textView'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.nothing_selected = res.getString(R.string.nothing_selected);
    target.error_connection = res.getString(R.string.error_connection);
    target.internetIsOff = res.getString(R.string.internetIsOff);
    target.tooShort = res.getString(R.string.lengthShouldBeMoreThan1);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FragmentLocation> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The first call nulls target, so a second call throws instead of doing nothing. Only the
      // view fields are cleared; the four strings stay set on the fragment.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.relativeSelectHashtag = null;
      target.btnStart = null;
      target.textView = null;
    }
  }
}
