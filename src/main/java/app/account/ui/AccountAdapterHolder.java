/*
 * Long-press handler for an account card. It keeps the adapter, view holder, account and row
 * position, and opens a confirmation dialog that names the account's windowsId. Choosing yes
 * passes this object to UnlinkAccountDialogListener, and choosing no only closes the dialog.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.view.View;

import app.account.model.RegisterRequest;

public class AccountAdapterHolder implements View.OnLongClickListener {

    public final RegisterRequest account;
    public final int position;
    public final AccountListAdapter.AccountViewHolder holder;
    public final AccountListAdapter adapter;

    public AccountAdapterHolder(AccountListAdapter adapter, AccountListAdapter.AccountViewHolder holder, RegisterRequest account, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.account = account;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        new AlertDialog.Builder(AccountListAdapter.AccountViewHolder.getCardView(holder).getContext())
                .setTitle("Unlink Account")
                .setMessage(String.format("Are you sure you want to unlink user: [%s] from this device?", account.windowsId))
                .setIcon(android.R.drawable.ic_delete)
                .setPositiveButton(android.R.string.yes, new UnlinkAccountDialogListener(this))
                .setNegativeButton(android.R.string.no, null).show();
        // Returning true marks the long press as consumed, so no regular click follows it.
        return true;
    }
}
