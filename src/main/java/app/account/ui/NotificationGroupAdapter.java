/*
 * Each bind also picks one of five circle backgrounds at random for the badge and sets the unread
 * icon from the group. It attaches a click listener that opens NotificationViewActivity for the
 * group and a long-click listener that offers to delete it. The groups are OtpResponse records in
 * a list that GroupDeleteListener edits in place by position before calling notifyDataSetChanged.
 */
package app.account.ui;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.model.OtpResponse;
import app.identity.storage.IdentityDatabase;

import identity.colt.net.identity.R;

import java.util.List;
import java.util.Random;

/**
 * Binds notification groups to cards: the group name, its preview and its last-updated
 * text.
 */
public class NotificationGroupAdapter extends RecyclerView.Adapter<NotificationGroupAdapter.NotificationGroupViewHolder> {

    /**
     * Backing list, kept as passed in. getItemCount reads its size, and group deletion removes
     * entries from it by index.
     */
    public List<OtpResponse> groups;
    /**
     * One generator per adapter. The badge colour is redrawn on every bind, so it can change when
     * a card is rebound.
     */
    public Random random;
    /**
     * Obtained by calling getInstance with a null argument. GroupDeleteListener uses it to delete
     * the group and its notifications.
     */
    public IdentityDatabase store;

    public NotificationGroupAdapter(List<OtpResponse> groups) {
        this.groups = groups;
        this.random = new Random();
        this.store = IdentityDatabase.getInstance(null);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public NotificationGroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.notification_group_card, viewGroup, false);
        NotificationGroupViewHolder holder = new NotificationGroupViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(NotificationGroupViewHolder holder, int i) {
        OtpResponse group = this.groups.get(i);
        NotificationGroupViewHolder.getGroupNameView(holder).setText(group.groupName);
        NotificationGroupViewHolder.getPreviewView(holder).setText(group.preview);
        // lastUpdate is shown as stored, with no formatting applied here.
        NotificationGroupViewHolder.getLastUpdatedView(holder).setText(group.lastUpdate);

        // nextInt(5) returns 0 to 4, and each value selects one circle drawable; for example, 3
        // gives circle4. All five values are covered, so a recycled card's old background is
        // always replaced.
        int groupIconRand = random.nextInt(5);
        if (groupIconRand == 0) {
            NotificationGroupViewHolder.getGroupImageView(holder).setBackgroundResource(R.drawable.circle1);
        } else if (groupIconRand == 1) {
            NotificationGroupViewHolder.getGroupImageView(holder).setBackgroundResource(R.drawable.circle2);
        } else if (groupIconRand == 2) {
            NotificationGroupViewHolder.getGroupImageView(holder).setBackgroundResource(R.drawable.circle3);
        } else if (groupIconRand == 3) {
            NotificationGroupViewHolder.getGroupImageView(holder).setBackgroundResource(R.drawable.circle4);
        } else if (groupIconRand == 4) {
            NotificationGroupViewHolder.getGroupImageView(holder).setBackgroundResource(R.drawable.circle5);
        }

        // The badge shows the first character of the group name. groupName must be non-empty, or
        // substring throws StringIndexOutOfBoundsException.
        NotificationGroupViewHolder.getGroupImageView(holder).setText(group.groupName.substring(0, 1));
        // unseen drives the unread icon. Both branches set visibility, so a recycled card never
        // keeps the previous row's icon.
        if (group.unseen) {
            NotificationGroupViewHolder.getUnreadIcon(holder).setVisibility(View.VISIBLE);
        } else {
            NotificationGroupViewHolder.getUnreadIcon(holder).setVisibility(View.GONE);
        }

        // Both listeners are created fresh on each bind, replacing any earlier ones, so they carry
        // this row's group, holder and index i.
        NotificationGroupViewHolder.getCardView(holder).setOnClickListener(new NotificationGroupClickListener(this, holder, group));
        NotificationGroupViewHolder.getCardView(holder).setOnLongClickListener(new GroupLongClickListener(this, holder, group, i));
    }

    /**
     * Holds the card's child views, found once when the card is inflated. groupImage is a TextView
     * because it shows text, the group's first letter, over the circle background.
     */
    public static class NotificationGroupViewHolder extends RecyclerView.ViewHolder {
        public TextView groupNameText;
        public ImageView unreadIcon;
        public TextView previewText;
        public TextView lastUpdatedText;
        public TextView groupImage;
        public CardView cardView;

        public NotificationGroupViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.notificationGroupCard);
            groupNameText = (TextView) itemView.findViewById(R.id.groupName);
            unreadIcon = (ImageView) itemView.findViewById(R.id.unReadNotification);
            previewText = (TextView) itemView.findViewById(R.id.preview);
            lastUpdatedText = (TextView) itemView.findViewById(R.id.lastUpdated);
            groupImage = (TextView) itemView.findViewById(R.id.notificationGroupImage);

        }

        public static TextView getGroupNameView(final NotificationGroupViewHolder holder) {
            return holder.groupNameText;
        }

        public static TextView getPreviewView(final NotificationGroupViewHolder holder) {
            return holder.previewText;
        }

        public static TextView getLastUpdatedView(final NotificationGroupViewHolder holder) {
            return holder.lastUpdatedText;
        }

        public static TextView getGroupImageView(final NotificationGroupViewHolder holder) {
            return holder.groupImage;
        }

        public static ImageView getUnreadIcon(final NotificationGroupViewHolder holder) {
            return holder.unreadIcon;

        }

        public static CardView getCardView(final NotificationGroupViewHolder holder) {
            return holder.cardView;
        }

    }

}
