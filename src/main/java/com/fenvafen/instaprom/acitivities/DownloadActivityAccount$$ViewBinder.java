/*
 * Connects DownloadActivityAccount's annotated fields to its layout for ButterKnife. bind finds
 * each required view by id in the source, casts it into the matching target field and reads the
 * title string, then returns an unbinder that can later null the view fields. It must run after
 * the layout is set, because findRequiredView fails on an absent id. The unbinder is single-use;
 * calling unbind twice throws.
 */
package com.fenvafen.instaprom.acitivities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.instaprom.R;


public class DownloadActivityAccount$$ViewBinder<T extends DownloadActivityAccount> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The field name in the description lets a missing or wrongly typed view report exactly which
    // field failed to bind.
    view = finder.findRequiredView(source, R.id.grid_view, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.grid_view, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.avloadingIndicatorView, "field 'loadingIndicatorView'");
    target.loadingIndicatorView = finder.castView(view, R.id.avloadingIndicatorView, "field 'loadingIndicatorView'");
    view = finder.findRequiredView(source, R.id.txtLoading, "field 'txtLoading'");
    target.txtLoading = finder.castView(view, R.id.txtLoading, "field 'txtLoading'");
    // Read once from resources; as a plain string it is left untouched by unbind.
    target.title_download_activity = finder.getContext(source).getResources().getString(R.string.title_download_activity);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DownloadActivityAccount> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The target is nulled after the first unbind, so a second call is reported instead of
      // silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the view references only; the title string keeps its value.
     */
    protected void unbind(T target) {
      target.gridView = null;
      target.loadingIndicatorView = null;
      target.txtLoading = null;
    }
  }
}
