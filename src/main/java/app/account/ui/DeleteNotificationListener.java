/*
 * Carries out a confirmed notification deletion. It deletes the notification from the store,
 * rewrites the group's preview from the newest remaining notification, then removes the row from
 * the adapter's list and redraws. It reads everything through the owning
 * NotificationDeleteClickListener: its adapter, notification, position and holder. Any exception,
 * including an error raised by ErrorState.throwIfError, ends in a long error toast.
 */
package app.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.account.model.ServiceResponse;
import app.account.util.AppUtils;
import app.account.util.ErrorState;

public class DeleteNotificationListener implements DialogInterface.OnClickListener {

    public final NotificationDeleteClickListener owner;

    public DeleteNotificationListener(NotificationDeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {

            ErrorState errorState = new ErrorState();
            this.owner.adapter.store.deleteNotification(this.owner.notification.id, errorState);
            // Checked before the preview or the list is touched, so a failed delete leaves both
            // unchanged.
            errorState.throwIfError();

            ServiceResponse response = this.owner.adapter.store.getLatestNotification(this.owner.adapter.groupName);
            // A null latest notification gets a fixed placeholder as the preview. Otherwise the
            // newest message, shortened by AppUtils.truncate, becomes the preview.
            if (response == null) {
                this.owner.adapter.store.updateGroupPreview(this.owner.adapter.groupName,
                        "No notifications in this group.", errorState);
            } else {
                this.owner.adapter.store.updateGroupPreview(this.owner.adapter.groupName,
                        AppUtils.truncate(response.message), errorState);
            }
            this.owner.adapter.notifications.remove(owner.position);
            this.owner.adapter.notifyDataSetChanged();
            // The notification is gone from the store and the list; a failed preview update is
            // reported in place of success.
            errorState.throwIfError();
            Toast.makeText(NotificationAdapter.NotificationViewHolder.getCardView(this.owner.holder).getContext(), String.format("Deleted: [ %s ]", this.owner.notification.header), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Context context = NotificationAdapter.NotificationViewHolder.getCardView(this.owner.holder).getContext();
            Toast.makeText(context, String.format("Error: [%s]", e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }
}
