/*
 * Cancel-button handler that only closes the LinkAccountActivity it was built with.
 */
package app.account.ui;

import android.view.View;

import identity.colt.net.identity.LinkAccountActivity;

public class LinkAccountCancelListener implements View.OnClickListener{
    public final LinkAccountActivity activity;

    public LinkAccountCancelListener(LinkAccountActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v){
        this.activity.finish();
    }
}
