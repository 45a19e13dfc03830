/*
 * Connects the warning dialog's two buttons to DialogWarningScreen. bind finds the settings and
 * cancel buttons by id and routes their clicks, through debouncing listeners, to the dialog's
 * handlers with the clicked view. No view is stored on the dialog itself. The InnerUnbinder keeps
 * both buttons so unbind can remove their listeners, and it accepts only one unbind.
 */
package com.fenvafen.instaprom.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.instaprom.R;

public class DialogWarningScreen$$ViewBinder<T extends DialogWarningScreen> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // If the layout lacks either id, bind throws with the quoted method name in the message.
    view = finder.findRequiredView(source, R.id.btnGoToSettings, "method 'btnGoToSettingsClicked'");
    unbinder.btnGoToSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnGoToSettingsClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnCancel, "method 'btnCancelClicked'");
    unbinder.btnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCancelClicked(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DialogWarningScreen> implements Unbinder {
    private T target;

    View btnGoToSettings;

    View btnCancel;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      btnGoToSettings.setOnClickListener(null);
      btnCancel.setOnClickListener(null);
    }
  }
}
