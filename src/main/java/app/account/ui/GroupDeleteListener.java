/*
 * Handles a yes on the group deletion dialog. It asks the store to delete the group's
 * notifications and then the group, then drops the row from the adapter's list and redraws. State
 * comes from the parent GroupLongClickListener. Any failure shows a long error toast instead of
 * the success toast.
 */
package app.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.account.util.ErrorState;

public class GroupDeleteListener implements DialogInterface.OnClickListener {

    public final GroupLongClickListener parent;

    public GroupDeleteListener(GroupLongClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            ErrorState errorState = new ErrorState();
            this.parent.adapter.store.deleteNotificationsByGroup(this.parent.group.groupName, errorState);
            // Each store call is checked before the next one, so a failure while deleting the
            // messages leaves the group record and the list row untouched.
            errorState.throwIfError();
            this.parent.adapter.store.deleteNotificationGroup(this.parent.group.groupName, errorState);
            errorState.throwIfError();
            this.parent.adapter.groups.remove(this.parent.position);
            this.parent.adapter.notifyDataSetChanged();
            Toast.makeText(NotificationGroupAdapter.NotificationGroupViewHolder.getCardView(this.parent.holder).getContext(), String.format("Deleted: [ %s ]", this.parent.group.groupName), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Context context = NotificationGroupAdapter.NotificationGroupViewHolder.getCardView(this.parent.holder).getContext();
            Toast.makeText(context, String.format("Error: [%s]", e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }
}
