/*
 * Connects FragmentInfo to its inflated layout and later disconnects it. bind looks up each view
 * by id in source, casts five of them into the target's view fields, and puts debouncing click
 * listeners on five more views that forward to the target's handler methods. It then fills two
 * string fields from the resources of the source's context. The clickable views are held on an
 * InnerUnbinder rather than on the target, so that unbind can remove their listeners while it
 * nulls the target's view fields.
 */
package com.fenvafen.instaprom.fragments;

import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.instaprom.R;

/**
 * The type parameter lets this binder serve FragmentInfo or any subclass of it, because every
 * field and handler it touches is declared on FragmentInfo.
 */
public class FragmentInfo$$ViewBinder<T extends FragmentInfo> implements ViewBinder<T> {
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        FragmentInfo$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails at bind time if the layout lacks the id, and the description
        // string names the field in that error.
        view = finder.findRequiredView(source, R.id.switch24HrFormat, "field 'switch24HrFormat'");
        target.switch24HrFormat = finder.castView(view, R.id.switch24HrFormat, "field 'switch24HrFormat'");
        view = finder.findRequiredView(source, R.id.switchAutoResume, "field 'switchAutoResume'");
        target.switchAutoResume = finder.castView(view, R.id.switchAutoResume, "field 'switchAutoResume'");
        view = finder.findRequiredView(source, R.id.relRow5, "field 'relRow5'");
        target.relRow5 = finder.castView(view, R.id.relRow5, "field 'relRow5'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.txtAlarmText, "field 'txtAlarmText'");
        target.txtAlarmText = finder.castView(view, R.id.txtAlarmText, "field 'txtAlarmText'");
        // The target has no field for the click-only views, so each one is kept on the unbinder,
        // where unbind can reach it to clear its listener.
        view = finder.findRequiredView(source, R.id.relRow1, "method 'relRow1Clicked'");
        unbinder.relRow1 = view;
        // DebouncingOnClickListener drops a second click that arrives in quick succession, so a
        // double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.relRow1Clicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.relRow2, "method 'relRow2Clicked'");
        unbinder.relRow2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.relRow2Clicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btnLogOut, "method 'logOutClicked'");
        unbinder.btnLogOut = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.logOutClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.relRow3, "method 'relRow3Clicked'");
        unbinder.relRow3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.relRow3Clicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.relRow7, "method 'relRow7Clicked'");
        unbinder.relRow7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.relRow7Clicked(p0);
            }
        });
        // Strings are read after all views are bound and are not views, so unbind leaves them in
        // place.
        Resources res = finder.getContext(source).getResources();
        target.oneLike = res.getString(R.string.oneLike);
        target.multipleLikes = res.getString(R.string.multipleLikes);
        return unbinder;
    }
    /**
     * Protected so that a subclass binder can return its own unbinder that clears extra bindings.
     */
    protected FragmentInfo$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
        return new FragmentInfo$$ViewBinder.InnerUnbinder<>(target);
    }
    /**
     * Holds the target until unbind runs, plus the five views that carry click listeners.
     */
    protected static class InnerUnbinder<T extends FragmentInfo> implements Unbinder {
        private T target;
        View relRow1;
        View relRow2;
        View btnLogOut;
        View relRow3;
        View relRow7;
        protected InnerUnbinder(T target) {
            this.target = target;
        }
        @Override
        public final void unbind() {
            // A null target marks bindings as already cleared, so a second unbind call throws
            // instead of touching views again.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }
        /**
         * Overridable hook that receives the target before the field is nulled, so subclasses can
         * add their own clearing.
         */
        protected void unbind(T target) {
            target.switch24HrFormat = null;
            target.switchAutoResume = null;
            target.relRow5 = null;
            target.toolbar = null;
            target.txtAlarmText = null;
            relRow1.setOnClickListener(null);
            relRow2.setOnClickListener(null);
            btnLogOut.setOnClickListener(null);
            relRow3.setOnClickListener(null);
            relRow7.setOnClickListener(null);
        }
    }
}
