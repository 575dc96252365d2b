package app.account.ui;

import android.content.Context;
import android.widget.Toast;

import app.identity.IdentityTask;

/**
 * Associates the user with this device for push notifications, off the main thread. The link and
 * register screens close without waiting for it; a failure is only reported in a toast.
 */
public class UserDeviceMappingTask extends IdentityTask {

    public UserDeviceMappingTask(Context context) {
        super(context);
    }

    @Override
    public void onPostExecute(String status) {
        super.onPostExecute(status);
        try {
            if(status.equals("5d8119d1-57b4-4aa3-a4aa-4430636fa7e3")){
            }
            else{
                throw new Exception("Push notification configuration failed to associate user with this device.");
            }
        }catch (Exception e){
            Toast.makeText(_context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
