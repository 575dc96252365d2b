/*
 * Opens NotificationViewActivity for a tapped group card, passing the group's name as an extra,
 * and hides the card's unread icon at once. The activity is started from the card view's context.
 */
package app.account.ui;

import android.content.Intent;
import android.view.View;

import app.account.model.OtpResponse;

import identity.colt.net.identity.NotificationViewActivity;

public class NotificationGroupClickListener implements View.OnClickListener {

    public final OtpResponse group;
    public final NotificationGroupAdapter.NotificationGroupViewHolder holder;

    public NotificationGroupClickListener(NotificationGroupAdapter adapter, NotificationGroupAdapter.NotificationGroupViewHolder holder, OtpResponse source) {
        this.holder = holder;
        this.group = source;
    }

    @Override
    public void onClick(View v) {
        // Only the visible icon is hidden. group.unseen is left as is, so a rebind sets the icon
        // from that field again.
        NotificationGroupAdapter.NotificationGroupViewHolder.getUnreadIcon(this.holder).setVisibility(View.GONE);
        Intent intent = new Intent(NotificationGroupAdapter.NotificationGroupViewHolder.getCardView(this.holder).getContext(), NotificationViewActivity.class);
        // The group's name is passed as the groupName extra.
        intent.putExtra("groupName", group.groupName);
        NotificationGroupAdapter.NotificationGroupViewHolder.getCardView(this.holder).getContext().startActivity(intent);
    }
}
