/*
 * Binds FragmentMain's view fields and two string resources from a layout source, and clears those
 * view fields again on unbind. bind looks up each required view by id and casts it to the field's
 * type wherever that type is narrower than View. It assigns each view straight onto the target,
 * then reads the strings from the source's resources and returns an InnerUnbinder that holds the
 * target. That unbinder is meant to be called once, after the views are no longer needed; it nulls
 * the view fields so the fragment stops referencing a discarded hierarchy.
 */
package com.fenvafen.instaprom.fragments;

import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenvafen.instaprom.R;

/**
 * The type parameter is bound to FragmentMain so every assignment below can write that class's
 * package-visible fields directly, with no reflection.
 */
public class FragmentMain$$ViewBinder<T extends FragmentMain> implements ViewBinder<T> {
  /**
   * Any id missing from source makes findRequiredView fail at once, with the field named in the
   * message, so a layout that lacks one of these ids breaks binding instead of leaving a null
   * field behind.
   */
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is built first, through an overridable factory, so a subclass can supply its
    // own InnerUnbinder that clears extra fields.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each pair looks the view up, then castView converts it to the field's declared type; a view
    // of the wrong class fails there with the same field description.
    view = finder.findRequiredView(source, R.id.txtUsername, "field 'txtUsername'");
    target.txtUsername = finder.castView(view, R.id.txtUsername, "field 'txtUsername'");
    view = finder.findRequiredView(source, R.id.txtFollowers, "field 'txtFollowers'");
    target.txtFollowers = finder.castView(view, R.id.txtFollowers, "field 'txtFollowers'");
    view = finder.findRequiredView(source, R.id.txtStatus, "field 'txtStatus'");
    target.txtStatus = finder.castView(view, R.id.txtStatus, "field 'txtStatus'");
    view = finder.findRequiredView(source, R.id.txtFollowersChange, "field 'txtFollowersChange'");
    target.txtFollowersChange = finder.castView(view, R.id.txtFollowersChange, "field 'txtFollowersChange'");
    view = finder.findRequiredView(source, R.id.txtLikesChange, "field 'txtLikesChange'");
    target.txtLikesChange = finder.castView(view, R.id.txtLikesChange, "field 'txtLikesChange'");
    view = finder.findRequiredView(source, R.id.imgIndicatorLikes, "field 'imgIndicatorLikes'");
    target.imgIndicatorLikes = finder.castView(view, R.id.imgIndicatorLikes, "field 'imgIndicatorLikes'");
    view = finder.findRequiredView(source, R.id.imgIndicatorFollowers, "field 'imgIndicatorFollowers'");
    target.imgIndicatorFollowers = finder.castView(view, R.id.imgIndicatorFollowers, "field 'imgIndicatorFollowers'");
    view = finder.findRequiredView(source, R.id.txtLikesChangePercentage, "field 'txtLikesChangePercentage'");
    target.txtLikesChangePercentage = finder.castView(view, R.id.txtLikesChangePercentage, "field 'txtLikesChangePercentage'");
    view = finder.findRequiredView(source, R.id.txtFollowersChangePercentage, "field 'txtFollowersChangePercentage'");
    target.txtFollowersChangePercentage = finder.castView(view, R.id.txtFollowersChangePercentage, "field 'txtFollowersChangePercentage'");
    view = finder.findRequiredView(source, R.id.imgProfilePic, "field 'imgProfilePic'");
    target.imgProfilePic = finder.castView(view, R.id.imgProfilePic, "field 'imgProfilePic'");
    view = finder.findRequiredView(source, R.id.imgLogOut, "field 'imgLogOut'");
    target.imgLogOut = finder.castView(view, R.id.imgLogOut, "field 'imgLogOut'");
    view = finder.findRequiredView(source, R.id.btnNewCompany, "field 'btnNewCompany'");
    target.btnNewCompany = finder.castView(view, R.id.btnNewCompany, "field 'btnNewCompany'");
    view = finder.findRequiredView(source, R.id.btnStatistics, "field 'btnStatistics'");
    target.btnStatistics = finder.castView(view, R.id.btnStatistics, "field 'btnStatistics'");
    view = finder.findRequiredView(source, R.id.btnPlayPause, "field 'btnPlayPause'");
    target.btnPlayPause = finder.castView(view, R.id.btnPlayPause, "field 'btnPlayPause'");
    view = finder.findRequiredView(source, R.id.btnStop, "field 'btnStop'");
    target.btnStop = finder.castView(view, R.id.btnStop, "field 'btnStop'");
    // Fields declared as plain View take the found view as is, with no cast.
    view = finder.findRequiredView(source, R.id.linearButtonsMain, "field 'linearButtonsMain'");
    target.linearButtonsMain = view;
    view = finder.findRequiredView(source, R.id.linearButtonsActiveTask, "field 'linearButtonsActiveTask'");
    target.linearButtonsActiveTask = view;
    view = finder.findRequiredView(source, R.id.statusProccessing, "field 'statusProccessing'");
    target.statusProccessing = finder.castView(view, R.id.statusProccessing, "field 'statusProccessing'");
    view = finder.findRequiredView(source, R.id.imgRefreshStats, "field 'imgRefreshStats'");
    target.imgRefreshStats = finder.castView(view, R.id.imgRefreshStats, "field 'imgRefreshStats'");
    view = finder.findRequiredView(source, R.id.transparentBg, "field 'transparentBg'");
    target.transparentBg = view;
    view = finder.findRequiredView(source, R.id.popupView, "field 'popupView'");
    target.popupView = view;
    view = finder.findRequiredView(source, R.id.refreshProgress, "field 'refreshProgress'");
    target.refreshProgress = finder.castView(view, R.id.refreshProgress, "field 'refreshProgress'");
    // Here the layout id and the field name differ; the description names the Java field, so an
    // error points at avLoadingIndicatorView rather than the id.
    view = finder.findRequiredView(source, R.id.avloading, "field 'avLoadingIndicatorView'");
    target.avLoadingIndicatorView = view;
    view = finder.findRequiredView(source, R.id.circularProgress, "field 'circularProgress'");
    target.circularProgress = finder.castView(view, R.id.circularProgress, "field 'circularProgress'");
    view = finder.findRequiredView(source, R.id.circularProgress2, "field 'circularProgress2'");
    target.circularProgress2 = finder.castView(view, R.id.circularProgress2, "field 'circularProgress2'");
    // The strings come from the source's context, so they follow the current locale and
    // configuration; unbind leaves these two String fields untouched.
    Resources res = finder.getContext(source).getResources();
    target.limitReason = res.getString(R.string.limitReason);
    target.likesMadeInTotal = res.getString(R.string.likesMadeInTotal);
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return a subclass of InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the one target it was created for; dropping that reference after unbinding is how a
   * repeated call is detected.
   */
  protected static class InnerUnbinder<T extends FragmentMain> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * A second call throws instead of quietly doing nothing, which surfaces double-unbind bugs in
     * the caller.
     */
    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // The subclass hook runs before the reference is dropped, so an override of unbind(T) still
      // receives the target.
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the view fields that bind assigned, in the same order; the two bound strings
     * stay in place.
     */
    protected void unbind(T target) {
      target.txtUsername = null;
      target.txtFollowers = null;
      target.txtStatus = null;
      target.txtFollowersChange = null;
      target.txtLikesChange = null;
      target.imgIndicatorLikes = null;
      target.imgIndicatorFollowers = null;
      target.txtLikesChangePercentage = null;
      target.txtFollowersChangePercentage = null;
      target.imgProfilePic = null;
      target.imgLogOut = null;
      target.btnNewCompany = null;
      target.btnStatistics = null;
      target.btnPlayPause = null;
      target.btnStop = null;
      target.linearButtonsMain = null;
      target.linearButtonsActiveTask = null;
      target.statusProccessing = null;
      target.imgRefreshStats = null;
      target.transparentBg = null;
      target.popupView = null;
      target.refreshProgress = null;
      target.avLoadingIndicatorView = null;
      target.circularProgress = null;
      target.circularProgress2 = null;
    }
  }
}
