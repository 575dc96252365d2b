/*
 * Click listener whose onClick does nothing; NotificationAdapter installs it on each notification
 * card.
 */
package app.account.ui;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {

    public NoOpClickListener(NotificationAdapter adapter) {

    }

    @Override
    public void onClick(View v) {

    }

}
