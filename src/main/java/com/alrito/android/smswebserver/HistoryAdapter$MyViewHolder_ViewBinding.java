/*
 * Fills each view field of a history row holder by looking up its id under the given row view, and
 * clears those fields again on unbind. Every lookup happens in the constructor, so a row layout
 * missing any of the six ids fails at construction rather than later when a row is bound.
 */
package com.alrito.android.smswebserver;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HistoryAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private HistoryAdapter.MyViewHolder target;

  @UiThread
  public HistoryAdapter$MyViewHolder_ViewBinding(HistoryAdapter.MyViewHolder target, View source) {
    this.target = target;

    // Each lookup casts the view to the field's type, and the quoted field name appears in the
    // error raised when the id is absent or the view has another type.
    target.tvTo = Utils.findRequiredViewAsType(source, R.id.tvTo, "field 'tvTo'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvSMSAlert = Utils.findRequiredViewAsType(source, R.id.tvSMSAlert, "field 'tvSMSAlert'", TextView.class);
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cbSelect, "field 'cbSelect'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryAdapter.MyViewHolder target = this.target;
    // A binding can be cleared only once: a second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTo = null;
    target.tvMessage = null;
    target.tvDate = null;
    target.tvTime = null;
    target.tvSMSAlert = null;
    target.cbSelect = null;
  }
}
