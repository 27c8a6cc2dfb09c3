/*
 * Binds the four statistics TextViews of MenuActivity by resource id when ButterKnife.bind runs,
 * and clears those fields again on unbind.
 */
package com.calbevik.spyfallsms.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.calbevik.spyfallsms.R;

public class MenuActivity$$ViewBinder<T extends com.calbevik.spyfallsms.activity.MenuActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field if the layout lacks the id; castView
    // then assigns the view to the field's TextView type.
    view = finder.findRequiredView(source, R.id.tvGamesPlayed, "field 'tvGamesPlayed'");
    target.tvGamesPlayed = finder.castView(view, R.id.tvGamesPlayed, "field 'tvGamesPlayed'");
    view = finder.findRequiredView(source, R.id.tvGamesHosted, "field 'tvGamesHosted'");
    target.tvGamesHosted = finder.castView(view, R.id.tvGamesHosted, "field 'tvGamesHosted'");
    view = finder.findRequiredView(source, R.id.tvGamesJoined, "field 'tvGamesJoined'");
    target.tvGamesJoined = finder.castView(view, R.id.tvGamesJoined, "field 'tvGamesJoined'");
    view = finder.findRequiredView(source, R.id.tvSMSSent, "field 'tvSMSSent'");
    target.tvSMSSent = finder.castView(view, R.id.tvSMSSent, "field 'tvSMSSent'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the activity's references to the views.
    target.tvGamesPlayed = null;
    target.tvGamesHosted = null;
    target.tvGamesJoined = null;
    target.tvSMSSent = null;
  }
}
