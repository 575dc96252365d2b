package app.account.ui;

import android.app.AlertDialog;
import android.view.View;

import app.account.model.ServiceResponse;

/**
 * Delete-icon handler for one notification row. It holds what DeleteNotificationListener needs
 * after the user confirms.
 */
public class NotificationDeleteClickListener implements View.OnClickListener {

    public final NotificationAdapter adapter;
    public final ServiceResponse notification;
    public final int position;
    public final NotificationAdapter.NotificationViewHolder holder;


    public NotificationDeleteClickListener(NotificationAdapter adapter, NotificationAdapter.NotificationViewHolder holder, ServiceResponse notification, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.notification = notification;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Deletion happens only on Yes. The null No listener just dismisses the dialog.
        new AlertDialog.Builder(NotificationAdapter.NotificationViewHolder.getCardView(this.holder).getContext())
                .setTitle("Confirm")
                .setMessage(String.format("Are you sure you want to delete notification: [ %s ]", this.notification.header))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DeleteNotificationListener(this))
                .setNegativeButton(android.R.string.no, null).show();

    }
}
