/*
 * Wires LoginActivity's views and its click handler once the layout is set. bind looks up each
 * required view by id and casts it into the activity's fields. It then attaches a debouncing
 * listener to the login button that calls login, and reads the no-internet string. The returned
 * unbinder keeps the button so unbind can null the fields and drop the listener; it works only
 * once.
 */
package com.fenvafen.instaprom;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.wang.avi.AVLoadingIndicatorView;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is absent from the layout, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.etTextView, "field 'etLogin'");
    target.etLogin = finder.castView(view, R.id.etTextView, "field 'etLogin'");
    view = finder.findRequiredView(source, R.id.etPass, "field 'etPass'");
    target.etPass = finder.castView(view, R.id.etPass, "field 'etPass'");
    view = finder.findRequiredView(source, R.id.avloadingIndicatorView, "field 'avLoadingIndicatorView'");
    target.avLoadingIndicatorView = finder.castView(view, R.id.avloadingIndicatorView, "field 'avLoadingIndicatorView'");
    view = finder.findRequiredView(source, R.id.loginBtn, "method 'login'");
    // The button is kept on the unbinder because the activity has no field for it, yet unbind must
    // still detach its listener.
    unbinder.loginBtn = view;
    // The debouncing listener ignores repeat taps that arrive in quick succession, so one burst of
    // taps calls login once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.login();
      }
    });
    Context context = finder.getContext(source);
    target.noInternetMessage = context.getResources().getString(R.string.internetIsOff);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends LoginActivity> implements Unbinder {
    private T target;

    View loginBtn;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind call throws, because target is nulled after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // noInternetMessage is left as is, since it holds a string rather than a view.
      target.etLogin = null;
      target.etPass = null;
      target.avLoadingIndicatorView = null;

      loginBtn.setOnClickListener(null);
    }
  }
}
