package app.account.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import app.account.ui.AccountListAdapter.AccountViewHolder;
import app.account.util.ErrorState;
import app.identity.IdentityTask;

/**
 * Handles the confirming tap in the unlink dialog for one account card. It asks the server to
 * remove the user-device mapping. Only after the server answers with success does it remove the
 * user from the local store and the account from the adapter's list.
 */
public class UnlinkAccountDialogListener implements DialogInterface.OnClickListener {

    public final AccountAdapterHolder owner;

    public UnlinkAccountDialogListener(final AccountAdapterHolder owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The anonymous subclass overrides onPostExecute so that the server reply reaches
        // onUnlinkResult after the base class has done its own handling.
        IdentityTask updateTask = new IdentityTask(AccountViewHolder.getCardView(this.owner.holder).getContext()) {
            @Override
            public void onPostExecute(String result) {
                super.onPostExecute(result);
                onUnlinkResult(result);
            }
        };
        // The dialog does not wait for the task: the list changes only after the server answers,
        // in onUnlinkResult on the main thread.
        updateTask.execute("remove_user_device_mapping", this.owner.account.windowsId);
    }

    public void onUnlinkResult(String result) {

        ErrorState error = new ErrorState();

        try {

            // Any reply other than the fixed constant is turned into an exception, so it ends in
            // the failure toast and leaves the list untouched.
            if (!result.equals("5d8119d1-57b4-4aa3-a4aa-4430636fa7e3")) {

                throw new Exception("Failed to confiure push notifications.");
            } else {

                this.owner.adapter.store.removeUser(this.owner.account.windowsId, error);

                // Stops here when the store reported an error, so the list keeps the account if
                // the local removal failed.
                error.throwIfError();

                // position is the index that was captured for this card, and it must still point
                // at this account when the reply arrives.
                this.owner.adapter.accounts.remove(this.owner.position);

                // After the removal, a list with exactly one entry left is emptied. For example, 2
                // entries become 1 and then 0.
                if (this.owner.adapter.accounts.size() == 1)
                    this.owner.adapter.accounts.clear();

                this.owner.adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {

            Toast.makeText(AccountViewHolder.getCardView(this.owner.holder).getContext(), String.format("Failed to unlink account:[%s]", e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }
}
