/*
 * Long-press handler for a notification group card. It keeps the adapter, holder, group and
 * bind-time position, and shows a confirmation dialog that names the group. A yes passes this
 * object to GroupDeleteListener, which uses those fields to delete, and a no only dismisses the
 * dialog.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.view.View;

import app.account.model.OtpResponse;

public class GroupLongClickListener implements View.OnLongClickListener {

    public final NotificationGroupAdapter adapter;
    public final OtpResponse group;
    public final int position;
    public final NotificationGroupAdapter.NotificationGroupViewHolder holder;


    public GroupLongClickListener(NotificationGroupAdapter adapter, NotificationGroupAdapter.NotificationGroupViewHolder holder, OtpResponse group, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.group = group;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        new AlertDialog.Builder(NotificationGroupAdapter.NotificationGroupViewHolder.getCardView(this.holder).getContext())
                .setTitle("Confirm")
                .setMessage(String.format("Are you sure you want to delete group: [ %s ] with all related messages.", this.group.groupName))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new GroupDeleteListener(this))
                .setNegativeButton(android.R.string.no, null).show();
        // Returning true marks the long press as consumed, so the card's click listener does not
        // also fire.
        return true;
    }
}
