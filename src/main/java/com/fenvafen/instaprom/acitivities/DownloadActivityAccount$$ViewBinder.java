package com.fenvafen.instaprom.acitivities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.instaprom.R;
import com.wang.avi.AVLoadingIndicatorView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class DownloadActivityAccount$$ViewBinder<T extends DownloadActivityAccount> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> viewBinding = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.grid_view, "field 'gridView'");
    target.gridView = (GridViewWithHeaderAndFooter) finder.castView(view, R.id.grid_view, "field 'gridView'");
    view = (View) finder.findRequiredView(source, R.id.avloadingIndicatorView, "field 'loadingIndicatorView'");
    target.loadingIndicatorView = (AVLoadingIndicatorView) finder.castView(view, R.id.avloadingIndicatorView, "field 'loadingIndicatorView'");
    view = (View) finder.findRequiredView(source, R.id.txtLoading, "field 'txtLoading'");
    target.txtLoading = (TextView) finder.castView(view, R.id.txtLoading, "field 'txtLoading'");
    target.title_download_activity = finder.getContext(source).getResources().getString(R.string.title_download_activity);
    return viewBinding;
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
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.gridView = null;
      target.loadingIndicatorView = null;
      target.txtLoading = null;
    }
  }
}
