/*
 * Connects HistoryActivity's toolbar, list and empty-state views to their layout ids, and releases
 * them again on unbind. The one-argument constructor searches the window's decor view, so it must
 * run after setContentView. The two-argument constructor searches under the given root and fails
 * immediately if an id is missing or has the wrong view type.
 */
package com.alrito.android.smswebserver.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrito.android.smswebserver.R;

public class HistoryActivity_ViewBinding implements Unbinder {
  private HistoryActivity target;

  @UiThread
  public HistoryActivity_ViewBinding(HistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryActivity_ViewBinding(HistoryActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mRVSMSs = Utils.findRequiredViewAsType(source, R.id.rvSMSs, "field 'mRVSMSs'", RecyclerView.class);
    target.mTVNoSMSs = Utils.findRequiredViewAsType(source, R.id.tvNoSMSs, "field 'mTVNoSMSs'", TextView.class);
    target.mIVNoSMSs = Utils.findRequiredViewAsType(source, R.id.ivNoSMSs, "field 'mIVNoSMSs'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryActivity target = this.target;
    // Unbind can be called only once; a repeat call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mRVSMSs = null;
    target.mTVNoSMSs = null;
    target.mIVNoSMSs = null;
  }
}
