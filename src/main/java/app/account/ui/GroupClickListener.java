/*
 * Opens the screen for a tapped card in the account list. Cards of type 0 lead to the
 * notifications group list. Every other type leads to that account's landing page, keyed by the
 * account's windowsId.
 */
package app.account.ui;

import android.content.Intent;
import android.view.View;

import app.account.model.RegisterRequest;
import app.account.ui.AccountListAdapter.AccountViewHolder;

import identity.colt.net.identity.NotificationsGroupsListActivity;
import identity.colt.net.identity.UserLandingPageActivity;

public class GroupClickListener implements View.OnClickListener {

    public final AccountViewHolder holder;
    public final int type;
    public final RegisterRequest item;

    public GroupClickListener(final AccountListAdapter adapter, final int type, final AccountViewHolder holder, final RegisterRequest item) {

        this.type = type;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {

        Intent intent = null;

        // Type 0 also hides the card's unread marker before leaving, so the marker is gone when
        // the list is shown again.
        if (this.type == 0) {

            AccountViewHolder.getUnreadIndicator(this.holder).setVisibility(View.INVISIBLE);
            intent = new Intent(AccountViewHolder.getCardView(this.holder).getContext(), NotificationsGroupsListActivity.class);
        } else {

            intent = new Intent(AccountViewHolder.getCardView(this.holder).getContext(), UserLandingPageActivity.class);
            // The landing page receives the account id under the userId key.
            intent.putExtra("userId", this.item.windowsId);
        }

        // The activity is started from the card view's context, so the listener needs no activity
        // reference of its own.
        AccountViewHolder.getCardView(this.holder).getContext().startActivity(intent);
    }
}
