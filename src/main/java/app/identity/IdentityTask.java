/*
 * Runs one named identity operation off the main thread and broadcasts its outcome to the app.
 * doInBackground switches on params[0] and reads further positional arguments from params. It then
 * calls IdentityApi and sometimes IdentityDatabase, and records the broadcast action in _action.
 * onPostExecute sends an Intent with that action carrying the result string. Most cases create
 * their own ErrorState and check it with throwIfError after their steps, so any exception ends the
 * sequence and its message becomes the result. A null result means no broadcast at all.
 */
package app.identity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import app.common.util.StringChecks;

import app.account.model.ResetPasswordRequest;
import app.account.util.ErrorState;
import app.identity.api.IdentityApi;
import app.identity.storage.IdentityDatabase;

import java.util.Locale;

/**
 * Takes String parameters, reports no progress, and yields one String that onPostExecute
 * broadcasts.
 */
public class IdentityTask extends AsyncTask<String, Void, String>
{
    /**
     * Target for the broadcast; a null context suppresses it.
     */
    public Context _context;
    /**
     * Written in doInBackground on the worker thread and read in onPostExecute on the main thread.
     * AsyncTask orders those two calls, so no extra synchronization is used.
     */
    public String _action;
    /**
     * Obtained once per task from IdentityDatabase.getInstance. It is used for profile saves, the
     * cache table and group marks.
     */
    public IdentityDatabase _store;

    public IdentityTask(Context context)
    {
        _context = context;
        _store = IdentityDatabase.getInstance(context);
    }

    /**
     * Broadcasts only when both context and result are non-null. The extra key is the action plus
     * ".message", so identity.otp gives identity.otp.message, and receivers must read that exact
     * key.
     */
    @Override
    public void onPostExecute(String result)
    {
        if ((_context != null) && (result != null))
        {
            Intent intent = new Intent(_action);
            Bundle bundle = new Bundle();
            bundle.putString(String.format("%s.message", _action), result);
            intent.putExtras(bundle);
            _context.sendBroadcast(intent);
        }
    }

    /**
     * params[0] names the operation, and later indices are its arguments in a fixed order. A
     * missing index throws ArrayIndexOutOfBoundsException inside that case's try, and the
     * exception's message becomes the result.
     */
    @Override
    public String doInBackground(String... params)
    {
        // Starts as the same fixed token string that the success paths assign, so a case that
        // neither fails nor sets result still reports this value.
        String result = "5d8119d1-57b4-4aa3-a4aa-4430636fa7e3";

        switch (params[0])
        {
            case "register_account":
                _action = "identity.register";
                ErrorState stateRegister = new ErrorState();

                try
                {
                    String userId = params[1];
                    String password = params[2];
                    String countryCode = params[3];
                    String mobileNumber = params[4];
                    String alternateEmail = params[5];
                    String favoriteLandmark = params[6];

                    // Registration must finish before the profile is fetched. The profile returned
                    // by the server, not the caller's arguments, is what gets saved locally.
                    IdentityApi.INSTANCE.registerAccount(userId, password, countryCode, mobileNumber, alternateEmail, favoriteLandmark, stateRegister);
                    stateRegister.throwIfError();

                    ResetPasswordRequest profile = IdentityApi.INSTANCE.getProfile(userId, stateRegister);
                    stateRegister.throwIfError();

                    // The remote registration has already happened when this local save runs, so a
                    // save failure is reported without anything undoing the registration.
                    _store.saveUser(profile.userId, profile.userName, profile.title, profile.email, profile.base64Image, stateRegister);
                    stateRegister.throwIfError();

                    result = "5d8119d1-57b4-4aa3-a4aa-4430636fa7e3";
                }
                catch (Exception ex)
                {
                    result = ex.getMessage();
                }
                break;

            // Same fetch-and-save sequence as registration, but it starts from linking an existing
            // account with only a user id and password.
            case "link_account":
                _action = "identity.link";
                ErrorState stateLink = new ErrorState();

                try
                {
                    String userId = params[1];
                    String password = params[2];

                    IdentityApi.INSTANCE.linkAccount(userId, password, stateLink);
                    stateLink.throwIfError();

                    ResetPasswordRequest profile = IdentityApi.INSTANCE.getProfile(userId, stateLink);
                    stateLink.throwIfError();

                    _store.saveUser(profile.userId, profile.userName, profile.title, profile.email, profile.base64Image, stateLink);
                    stateLink.throwIfError();

                    result = "5d8119d1-57b4-4aa3-a4aa-4430636fa7e3";
                }
                catch (Exception ex)
                {
                    result = ex.getMessage();
                }
                break;

            // Refreshes only the local copy: it fetches the server profile for params[1] and
            // overwrites the stored user, with no account call first.
            case "update_profile":
                _action = "identity.update.profile";
                ErrorState stateUpdate = new ErrorState();

                try
                {
                    String userId = params[1];

                    ResetPasswordRequest profile = IdentityApi.INSTANCE.getProfile(userId, stateUpdate);
                    stateUpdate.throwIfError();

                    _store.saveUser(profile.userId, profile.userName, profile.title, profile.email, profile.base64Image, stateUpdate);
                    stateUpdate.throwIfError();

                    result = "5d8119d1-57b4-4aa3-a4aa-4430636fa7e3";
                }
                catch (Exception ex)
                {
                    result = ex.getMessage();
                }
                break;

            // params[1] is the user id and params[2] the purpose, both passed straight to
            // generateOtp.
            case "generate_otp":
                _action = "identity.otp";
                ErrorState stateOtp = new ErrorState();

                try
                {
                    String userId = params[1];
                    String purpose = params[2];

                    // The API's return value is broadcast directly. If it is null and no error was
                    // recorded, onPostExecute sends nothing.
                    result = IdentityApi.INSTANCE.generateOtp(userId, purpose, stateOtp);
                    stateOtp.throwIfError();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    result = ex.getMessage();
                }
                break;

            case "get_account_status":
                // Result handling differs from the other cases: the API yields a Boolean instead
                // of a string.
                _action = "identity.status";
                ErrorState stateStatus = new ErrorState();

                try
                {
                    String userId = params[1];
                    Boolean bStatus = IdentityApi.INSTANCE.getAccountStatus(userId, stateStatus);
                    stateStatus.throwIfError();

                    // True switches the result to the second fixed token, while false leaves the
                    // initial token. Receivers therefore tell the two states apart by which string
                    // arrives.
                    if (bStatus)
                    {
                        result = "82c991f4-b44f-4a6c-8b4f-421aa00496f7";
                    }
                }
                catch (Exception ex)
                {
                    result = ex.getMessage();
                }
                break;

            // Returns whatever unlockAccount produces as the broadcast text, so a null return with
            // no error means no broadcast.
            case "unlock_account":
                _action = "identity.unlock";
                ErrorState stateUnlock = new ErrorState();

                try
                {
                    String userId = params[1];

                    result = IdentityApi.INSTANCE.unlockAccount(userId, stateUnlock);
                    stateUnlock.throwIfError();
                }
                catch (Exception ex)
                {
                    result = ex.getMessage();
                }
                break;

            // Shares the identity.unlock action with unlock_account, so a receiver cannot tell
            // from the action alone whether an OTP was used.
            case "unlock_account_otp":
                _action = "identity.unlock";
                ErrorState stateUnlockOtp = new ErrorState();

                try
                {
                    String userId = params[1];
                    String otp = params[2];

                    result = IdentityApi.INSTANCE.unlockAccountWithOtp(userId, otp, stateUnlockOtp);
                    stateUnlockOtp.throwIfError();
                }
                catch (Exception ex)
                {
                    result = ex.getMessage();
                }
                break;

            // params[2] is the new password. The API's return value becomes the broadcast text
            // unchanged.
            case "reset_password":
                _action = "identity.reset";
                ErrorState stateReset = new ErrorState();

                try
                {
                    String userId = params[1];
                    String newPassword = params[2];

                    result = IdentityApi.INSTANCE.resetPassword(userId, newPassword, stateReset);
                    stateReset.throwIfError();
                }
                catch (Exception ex)
                {
                    result = ex.getMessage();
                }
                break;

            // Shares identity.reset with reset_password. params[3] carries the OTP and params[4]
            // the favoriteLandmark value, passed in that order after the new password.
            case "reset_password_otp":
                _action = "identity.reset";
                ErrorState stateResetOtp = new ErrorState();

                try
                {
                    String userId = params[1];
                    String newPassword = params[2];
                    String otp = params[3];
                    String favoriteLandmark = params[4];

                    result = IdentityApi.INSTANCE.resetPasswordWithOtp(userId, newPassword, otp, favoriteLandmark, stateResetOtp);
                    stateResetOtp.throwIfError();
                }
                catch (Exception ex)
                {
                    result = ex.getMessage();
                }
                break;

            case "register_device":
                _action = "identity.register.device";
                ErrorState stateRegisterDevice = new ErrorState();

                try
                {

                    // The status entry is removed before trying, so only this attempt's failure
                    // can leave FAILED stored under register.device.status.
                    _store.deleteCache("register.device.status", stateRegisterDevice);
                    // An error from the delete must not abort registration, so it is cleared
                    // before the later throwIfError checks the same state object.
                    stateRegisterDevice.clearError();

                    String regId = params[1];
                    String agentType = "android";
                    String deviceName;

                    try
                    {
                        // getDefaultAdapter returns null on devices without Bluetooth, and getName
                        // can throw. Either way the catch falls back to the name android.
                        deviceName = BluetoothAdapter.getDefaultAdapter().getName();
                    }
                    catch (Exception ex)
                    {
                        Log.d("identity", ex.getMessage());
                        deviceName = "android";
                    }

                    // The SDK level is sent as the model, so level 33 becomes "33". Locale.ROOT
                    // keeps ASCII digits whatever the device locale.
                    String model = String.format(Locale.ROOT, "%d", Build.VERSION.SDK_INT);
                    result = IdentityApi.INSTANCE.registerDevice(regId, agentType, deviceName, model, stateRegisterDevice);
                    stateRegisterDevice.throwIfError();
                }
                catch (Exception ex)
                {
                    // Records the failure in the cache using the same ErrorState, which is not
                    // checked afterwards.
                    _store.saveCache("register.device.status", "FAILED", stateRegisterDevice);
                    result = ex.getMessage();
                }
                break;

            case "add_user_device_mapping":
                // Links the user named in params[1] to this device's push token on the server.
                _action = "identity.add.user.device";
                ErrorState stateAddDevice = new ErrorState();

                try
                {
                    String username = params[1];
                    // The push token comes from the local cache under fcm_token. A missing or
                    // empty value stops the case before any network call, and the broadcast
                    // carries the exception text thrown below.
                    String fcmToken = _store.getCacheValue("fcm_token");

                    if (StringChecks.isEmpty(fcmToken))
                    {
                        throw new Exception("Push notification not configured properly.");
                    }

                    IdentityApi.INSTANCE.addUserDevice(username, fcmToken, stateAddDevice);
                    stateAddDevice.throwIfError();
                    result = "5d8119d1-57b4-4aa3-a4aa-4430636fa7e3";
                }
                catch (Exception ex)
                {
                    result = ex.getMessage();
                }
                break;

            // Mirror of the add case: the same token lookup and empty check, but the server is
            // asked to remove the mapping.
            case "remove_user_device_mapping":
                _action = "identity.remove.user.device";
                ErrorState stateDelDevice = new ErrorState();

                try
                {
                    String username = params[1];
                    String fcmToken = _store.getCacheValue("fcm_token");

                    if (StringChecks.isEmpty(fcmToken))
                    {
                        throw new Exception("Push notification not configured properly.");
                    }

                    IdentityApi.INSTANCE.removeUserDevice(username, fcmToken, stateDelDevice);
                    stateDelDevice.throwIfError();
                    result = "5d8119d1-57b4-4aa3-a4aa-4430636fa7e3";
                }
                catch (Exception ex)
                {
                    result = ex.getMessage();
                }
                break;

            // params[2] is the picture string, handed unchanged to uploadImage. The API's return
            // value becomes the broadcast text.
            case "upload_image":
                _action = "identity.upload.image";
                ErrorState stateUploadImage = new ErrorState();

                try
                {
                    String username = params[1];
                    String picture = params[2];

                    result = IdentityApi.INSTANCE.uploadImage(username, picture, stateUploadImage);
                    stateUploadImage.throwIfError();
                }
                catch (Exception ex)
                {
                    result = ex.getMessage();
                }
                break;

            // Shares identity.upload.image with upload_image; the OTP comes as params[3], after
            // the username and picture.
            case "upload_image_otp":
                _action = "identity.upload.image";
                ErrorState stateUploadImageOtp = new ErrorState();

                try
                {
                    String username = params[1];
                    String picture = params[2];
                    String otp = params[3];

                    result = IdentityApi.INSTANCE.uploadImageWithOtp(username, picture, otp, stateUploadImageOtp);
                    stateUploadImageOtp.throwIfError();
                }
                catch (Exception ex)
                {
                    result = ex.getMessage();
                }
                break;

            case "mark_group_seen":
                _action = "identity.mark.group";
                // no broadcast is sent for this operation
                result = null;

                // Any exception, whether from a missing params[1] or from markGroupSeen, is
                // swallowed here, so callers get no signal of failure.
                try
                {
                    String group = params[1];
                    _store.markGroupSeen(group);
                }
                catch (Exception ex)
                {
                }
                break;

            // An unrecognized params[0] produces the text "Invalid operation." without calling any
            // service.
            default:
                result = "Invalid operation.";
                break;
        }

        return result;
    }
}
