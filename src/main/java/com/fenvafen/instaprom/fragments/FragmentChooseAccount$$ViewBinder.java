/*
 * Binds FragmentChooseAccount's annotated fields: bind looks up three required views and four
 * string resources from the source, and the returned unbinder later clears the view fields once.
 */
package com.fenvafen.instaprom.fragments;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.instaprom.R;

public class FragmentChooseAccount$$ViewBinder<T extends FragmentChooseAccount> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.relativeSelectHashtag, "field 'relativeSelectHashtag'");
    target.relativeSelectHashtag = view;
    view = finder.findRequiredView(source, R.id.btnStart, "field 'btnStart'");
    target.btnStart = finder.castView(view, R.id.btnStart, "field 'btnStart'");
    view = finder.findRequiredView(source, R.id.textView, "field 'textView'");
    target.textView = finder.castView(view, R.id.textView, "field 'textView'");
    // The strings come from the source's context, and unbind leaves them in place.
    Resources res = finder.getContext(source).getResources();
    target.nothing_selected = res.getString(R.string.nothing_selected);
    target.error_connection = res.getString(R.string.error_connection);
    target.internetIsOff = res.getString(R.string.internetIsOff);
    target.tooShort = res.getString(R.string.lengthShouldBeMoreThan1);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FragmentChooseAccount> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call throws, because target is cleared after the first one.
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
