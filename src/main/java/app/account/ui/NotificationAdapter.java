/*
 * RecyclerView adapter that shows one group's notifications as cards with a heading, message,
 * updated time and a randomly coloured side line. Each bind gives the card a no-op click handler.
 * It gives the delete image a NotificationDeleteClickListener carrying this adapter, the holder,
 * the notification and its index. That listener's dialog later uses this adapter's store,
 * groupName and notifications list to delete the item and refresh the group preview.
 */
package app.account.ui;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.model.ServiceResponse;
import app.identity.storage.IdentityDatabase;

import identity.colt.net.identity.R;

import java.util.List;
import java.util.Random;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * Backing list, kept as passed in. DeleteNotificationListener removes entries from it by
     * position and then calls notifyDataSetChanged.
     */
    public List<ServiceResponse> notifications;

    /**
     * Shared across binds. Each bind draws a new value, so a card's side line colour can change
     * whenever the card is rebound.
     */
    public Random random;
    public IdentityDatabase store;
    /**
     * Name of the group these notifications belong to. The delete path uses it to look up the
     * latest notification and rewrite the group's preview.
     */
    public String groupName;

    public NotificationAdapter(List<ServiceResponse> notifications, String groupName) {
        this.notifications = notifications;
        this.groupName = groupName;
        this.random = new Random();
        this.store = IdentityDatabase.getInstance(null);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.notifications_card, viewGroup, false);
        NotificationViewHolder holder = new NotificationViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int i) {
        ServiceResponse notification = this.notifications.get(i);
        NotificationViewHolder.getHeadingView(holder).setText(notification.header);
        NotificationViewHolder.getMessageView(holder).setText(notification.getMessage());
        // updated is shown in the time line.
        NotificationViewHolder.getTimeView(holder).setText(notification.updated);

        NotificationViewHolder.getCardView(holder).setOnClickListener(new NoOpClickListener(this));
        // The bind-time index i is captured in the listener, and it is the index removed from
        // notifications when the deletion is confirmed.
        NotificationViewHolder.getDeleteButton(holder).setOnClickListener(new NotificationDeleteClickListener(this, holder, notification, i));

        // nextInt(5) yields 0 to 4, and each value maps to one of five line drawables; for
        // example, 2 selects line3. Every value sets a background, so a recycled card never keeps
        // the previous row's colour.
        int sideRandom = random.nextInt(5);
        if (sideRandom == 0) {
            NotificationViewHolder.getSideLineView(holder).setBackgroundResource(R.drawable.line1);
        } else if (sideRandom == 1) {
            NotificationViewHolder.getSideLineView(holder).setBackgroundResource(R.drawable.line2);
        } else if (sideRandom == 2) {
            NotificationViewHolder.getSideLineView(holder).setBackgroundResource(R.drawable.line3);
        } else if (sideRandom == 3) {
            NotificationViewHolder.getSideLineView(holder).setBackgroundResource(R.drawable.line4);
        } else if (sideRandom == 4) {
            NotificationViewHolder.getSideLineView(holder).setBackgroundResource(R.drawable.line5);
        }
    }

    /**
     * Caches the card's child views, which are looked up once per inflated card rather than on
     * every bind. The static getters return these fields.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        public CardView notificationCard;
        public TextView headingText;
        public TextView timeText;
        public TextView messageText;
        public TextView sideLine;
        public ImageView deleteImage;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            notificationCard = (CardView) itemView.findViewById(R.id.notificationCard);
            headingText = (TextView) itemView.findViewById(R.id.notificationHeading);
            timeText = (TextView) itemView.findViewById(R.id.notificationTime);
            messageText = (TextView) itemView.findViewById(R.id.notificationMessage);
            sideLine = (TextView) itemView.findViewById(R.id.notificationSideLine);
            deleteImage = (ImageView) itemView.findViewById(R.id.notificationDeleteImage);
        }

        public static TextView getHeadingView(final NotificationViewHolder holder) {
            return holder.headingText;
        }

        public static TextView getMessageView(final NotificationViewHolder holder) {
            return holder.messageText;
        }

        public static TextView getTimeView(final NotificationViewHolder holder) {
            return holder.timeText;
        }

        public static CardView getCardView(final NotificationViewHolder holder) {
            return holder.notificationCard;
        }

        public static ImageView getDeleteButton(final NotificationViewHolder holder) {
            return holder.deleteImage;
        }

        public static TextView getSideLineView(final NotificationViewHolder holder) {
            return holder.sideLine;
        }
    }
}
