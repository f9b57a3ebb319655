package com.alrito.android.smswebserver;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrito.android.smswebserver.models.SMS;
import com.alrito.android.smswebserver.utils.ObjectChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the SMS history list. Rows whose SMS id is in selectedIds show a checked box and the
 * highlight colour in place of the status icon.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    // member variable to hold the list
    private List<SMS> mSMSsList;
    /**
     * Holds SMS ids, not positions, so a selection stays on the same message when the list is
     * reordered or refreshed.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    private Context mContext;

    /**
     * Constructor
     */
    public HistoryAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Gets called when RecyclerView needs a new {@link MyViewHolder} of the given type to represent an item.
     * This new ViewHolder should be constructed with a new View that can represent the items of the given type.
     *
     * @param parent Parent viewGroup
     * @param viewType ViewType
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // get LayoutInflater
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View holderView = layoutInflater.inflate(R.layout.list_row_history, parent, false);
        return new MyViewHolder(holderView);
    }

    /**
     * Gets called for every item index, updates what is shown in the row
     *
     * @param holder {@link MyViewHolder}
     * @param position Index starts from 0
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // get SMS item
        SMS sms = mSMSsList.get(position);
        // The row's tag carries the SMS id, so a row view can be traced back to its message.
        holder.itemView.setTag(sms.getId());
        // Uses the device's default locale and time zone. In an English locale, a message at 14:07
        // on 5 March shows "05 Mar -" and "02:07 PM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM -");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        String strDate = dateFormat.format(sms.getDate());
        String strTime = timeFormat.format(sms.getDate());
        int sdk = android.os.Build.VERSION.SDK_INT;
        holder.tvTo.setText(sms.getTo());
        holder.tvDate.setText(strDate);
        holder.tvTime.setText(strTime);
        holder.tvMessage.setText(sms.getMessage());

        // Only a message that is both sent and delivered gets the delivery icon. Sent but not
        // delivered gets the sent icon, and every other combination gets the error icon.
        if (ObjectChecker.isTrue(sms.getSent()) && ObjectChecker.isTrue(sms.getDelivery())) {
            // setBackground exists only from Jelly Bean (API 16), so older devices need
            // setBackgroundDrawable.
            if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.tvSMSAlert.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_delivery_circle));
            } else {
                holder.tvSMSAlert.setBackground(mContext.getResources().getDrawable(R.drawable.ic_delivery_circle));
            }
        } else if (ObjectChecker.isTrue(sms.getSent()) && ObjectChecker.isFalseOrNull(sms.getDelivery())) {
            if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.tvSMSAlert.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_sent_circle));
            } else {
                holder.tvSMSAlert.setBackground(mContext.getResources().getDrawable(R.drawable.ic_sent_circle));
            }
        } else {
            if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.tvSMSAlert.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_error_circle));
            } else {
                holder.tvSMSAlert.setBackground(mContext.getResources().getDrawable(R.drawable.ic_error_circle));
            }
        }

        // Both branches set every state because recycled holders keep the checkbox, visibility and
        // colours of the row they showed before.
        int id = mSMSsList.get(position).getId();
        if (selectedIds.contains(id)) {
            holder.cbSelect.setChecked(true);
            holder.cbSelect.setVisibility(View.VISIBLE);
            holder.tvSMSAlert.setVisibility(View.GONE);
            holder.tvTo.setTextColor(ContextCompat.getColor(mContext, R.color.color_proceed));
            holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.color_proceed));
            holder.tvDate.setTextColor(ContextCompat.getColor(mContext, R.color.color_proceed));
            holder.tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.color_proceed));
        } else {
            holder.cbSelect.setChecked(false);
            holder.cbSelect.setVisibility(View.GONE);
            holder.tvSMSAlert.setVisibility(View.VISIBLE);
            holder.tvTo.setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
            holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
            holder.tvDate.setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
            holder.tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
        }

    }

    /**
     * Returns the number of items to display
     *
     * @return The number of items available
     */
    @Override
    public int getItemCount() {
        // The list stays null until setSMSsList is called, so the count is 0 instead of throwing.
        if (mSMSsList == null) {
            return 0;
        }
        return mSMSsList.size();
    }

    /**
     * When the selection changes, this method updates the list of selected ids
     */
    public void setSelectedIds(List<Integer> selectedIds) {
        // Keeps the caller's list itself rather than a copy. notifyDataSetChanged redraws every
        // row so the new selection shows.
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    public List<Integer> getSelectedIds() {
        // Returns a copy, so callers can't change the selection without going through
        // setSelectedIds.
        return new ArrayList<>(selectedIds);
    }

    /**
     * Throws if no list has been set or the position is out of range.
     */
    public SMS getSMS(int position) {
        return this.mSMSsList.get(position);
    }

    /**
     * When data changes, this method updates the list of smss
     */
    public void setSMSsList(List<SMS> smssList) {
        // Stores the list by reference. Passing null empties the view, because getItemCount then
        // returns 0.
        mSMSsList = smssList;
        notifyDataSetChanged();
    }

    public List<SMS> getSMSsList() {
        return this.mSMSsList;
    }

    /**
     * Inner class for creating ViewHolders
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        // Views of a history row
        @BindView(R.id.tvTo)
        TextView tvTo;
        @BindView(R.id.tvMessage)
        TextView tvMessage;
        @BindView(R.id.tvDate)
        TextView tvDate;
        @BindView(R.id.tvTime)
        TextView tvTime;
        @BindView(R.id.tvSMSAlert)
        TextView tvSMSAlert;
        @BindView(R.id.cbSelect)
        CheckBox cbSelect;

        /**
         * Constructor for the MyViewHolders.
         *
         * @param itemView The rootview of the list_row_history.xml layout file
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            // Initialize the views
            ButterKnife.bind(this, itemView);

        }
    }
}
