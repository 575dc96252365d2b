package app.account.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.model.RegisterRequest;
import app.identity.storage.IdentityDatabase;

import identity.colt.net.identity.R;

import java.util.List;

/**
 * Binds the linked accounts to cards. Row 0 is bound like the others but never gets an unlink
 * long-click handler.
 */
public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.AccountViewHolder> {

    public List<RegisterRequest> accounts;
    public IdentityDatabase store;

    public AccountListAdapter(List<RegisterRequest> accounts) {
        this.accounts = accounts;
        this.store = IdentityDatabase.getInstance(null);
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.accounts_card, viewGroup, false);
        AccountViewHolder holder = new AccountViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int i) {
        // windowsId fills the id line and userName fills the name line. The picture is handled
        // below.
        RegisterRequest pair = accounts.get(i);
        AccountViewHolder.getAccountIdView(holder).setText(pair.windowsId);
        AccountViewHolder.getAccountNameView(holder).setText(pair.userName);

        //Showing default profile pic if the base64 string is empty or cannot be decoded, the notification icon if the picture is 'notification', else the base64 decoded picture
        try {
            String base64Str = pair.picture;
            if (base64Str == null || base64Str.isEmpty()) {
                throw new Exception("Show default profile picture.");
            }
            // The literal "notification" selects the bundled notification icon and a tinted card
            // instead of decoding a picture. In that case unread shows the unread indicator.
            if(pair.picture.equals("notification")){
                // This card's styling is never undone, so it is kept from being reused for an
                // account row.
                holder.setIsRecyclable(false);
                AccountViewHolder.getProfilePictureView(holder).setImageResource(R.drawable.notification);
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable with the same colour.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    AccountViewHolder.getCardView(holder).setBackgroundDrawable( new ColorDrawable(Color.parseColor("#FDEDEC")));
                } else {
                    AccountViewHolder.getCardView(holder).setBackground(new ColorDrawable(Color.parseColor("#FDEDEC")));
                }
                if(Boolean.TRUE.equals(pair.unread)){
                    AccountViewHolder.getUnreadIndicator(holder).setVisibility(View.VISIBLE);
                }

            }
            else {
                // Base64.decode throws IllegalArgumentException on malformed input. That lands in
                // the catch below and shows the default picture, as does data that is no picture.
                byte[] decodedString = Base64.decode(pair.picture, Base64.DEFAULT);
                Bitmap profilePicture = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                if (profilePicture == null) {
                    throw new Exception("Show default profile picture.");
                }
                AccountViewHolder.getProfilePictureView(holder).setImageBitmap(profilePicture);
            }


        } catch (Exception e) {
            // Also reached for a null or empty picture, through the exception thrown above.
            AccountViewHolder.getProfilePictureView(holder).setImageResource(R.drawable.default_profile_picture);
        }

        // A null label leaves the label's existing text unchanged.
        if (pair.getLabel() != null) {
            AccountViewHolder.getRegisteredOnLabel(holder).setText(pair.getLabel());
        }
        if (pair.getRegisteredOn() == null) {
            AccountViewHolder.getRegistrationDateView(holder).setText("");
        } else {
            AccountViewHolder.getRegistrationDateView(holder).setText(pair.getRegisteredOn());
        }

        AccountViewHolder.getCardView(holder).setOnClickListener(new GroupClickListener(this, i, holder, pair));

        // Only rows after the first get the unlink handler, so the first account cannot be
        // unlinked from this list. Row 0 drops the handler that a recycled card may still hold.
        if(i > 0){
            AccountViewHolder.getCardView(holder).setOnLongClickListener(new AccountAdapterHolder(this, holder, pair, i));
        } else {
            AccountViewHolder.getCardView(holder).setOnLongClickListener(null);
        }
    }

    /**
     * Caches the card's child views so binding does not repeat findViewById lookups.
     */
    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        public TextView accountIdText;
        public TextView accountNameText;
        public ImageView profilePicture;
        public TextView registrationDate;
        public TextView registeredOnLabel;

        public ImageView unreadNotifications;
        public CardView accountCard;

        public AccountViewHolder(View itemView) {
            super(itemView);
            accountIdText = (TextView) itemView.findViewById(R.id.accountId);
            accountNameText = (TextView) itemView.findViewById(R.id.accountName);
            profilePicture = (ImageView) itemView.findViewById(R.id.accountProfilePicture);
            registrationDate = (TextView) itemView.findViewById(R.id.accountRegistrationDate);
            registeredOnLabel = (TextView) itemView.findViewById(R.id.labelRegisteredOn);

            unreadNotifications = (ImageView) itemView.findViewById(R.id.unreadNotifications);
            accountCard = (CardView) itemView.findViewById(R.id.accountCard);

        }

        public static TextView getAccountIdView(final AccountViewHolder holder) {
            return holder.accountIdText;
        }

        public static TextView getAccountNameView(final AccountViewHolder holder) {
            return holder.accountNameText;
        }

        public static ImageView getProfilePictureView(final AccountViewHolder holder) {
            return holder.profilePicture;
        }

        public static CardView getCardView(final AccountViewHolder holder) {
            return holder.accountCard;
        }

        public static ImageView getUnreadIndicator(final AccountViewHolder holder) {
            return holder.unreadNotifications;
        }

        public static TextView getRegisteredOnLabel(final AccountViewHolder holder) {
            return holder.registeredOnLabel;
        }

        public static TextView getRegistrationDateView(final AccountViewHolder holder) {
            return holder.registrationDate;
        }
    }
}
