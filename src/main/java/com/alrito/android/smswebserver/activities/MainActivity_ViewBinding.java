/*
 * Looks up each view of MainActivity by id and stores it in the activity's package-private fields,
 * then clears those fields again on unbind. Each assignment here must match a @BindView field and
 * id in MainActivity. After unbind has run once, a second call throws.
 */
package com.alrito.android.smswebserver.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrito.android.smswebserver.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the window's decor view, so the activity's content view has to be set before
    // binding, as onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Throws if an id is absent or its view is of another type; the quoted text names the field in
    // that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mETPort = Utils.findRequiredViewAsType(source, R.id.etPort, "field 'mETPort'", EditText.class);
    target.mETUserName = Utils.findRequiredViewAsType(source, R.id.etUserName, "field 'mETUserName'", EditText.class);
    target.mETPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'mETPassword'", EditText.class);
    target.mBtnStartStop = Utils.findRequiredViewAsType(source, R.id.btnStartStop, "field 'mBtnStartStop'", Button.class);
    target.mTVIpAccess = Utils.findRequiredViewAsType(source, R.id.tvIpAccess, "field 'mTVIpAccess'", TextView.class);
    target.mBtnHistory = Utils.findRequiredViewAsType(source, R.id.btnHistory, "field 'mBtnHistory'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so that a repeated unbind hits the check above.
    this.target = null;

    target.toolbar = null;
    target.mETPort = null;
    target.mETUserName = null;
    target.mETPassword = null;
    target.mBtnStartStop = null;
    target.mTVIpAccess = null;
    target.mBtnHistory = null;
  }
}
