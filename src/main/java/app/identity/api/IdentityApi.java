package app.identity.api;

import app.account.model.ResetPasswordRequest;
import app.account.util.ErrorState;
import app.identity.IdentityClient;

/**
 * Client of the identity service. Each call sends one SOAP request through
 * IdentityClient.postRequest, its SOAPAction naming the operation, and reads the answer. A failure,
 * or the server's refusal in its own words, goes into the ErrorState and the call returns null.
 */
public class IdentityApi {

    public static final IdentityApi INSTANCE = new IdentityApi();

    /**
     * Returned by the calls that only succeed or fail; the receivers compare it.
     */
    private static final String SUCCESS = "5d8119d1-57b4-4aa3-a4aa-4430636fa7e3";

    private static final String SERVICE = "/identity/IdentityService";

    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
            + "<%1$s xmlns=\"urn:identity\">%2$s</%1$s></soap:Body></soap:Envelope>";

    public void registerAccount(String windowsId, String password, String countryCode, String mobileNumber, String alternateEmail, String favoriteLandmark, ErrorState error) {
        call("RegisterAccount", error, "windowsId", windowsId, "password", password, "countryCode", countryCode,
                "mobileNumber", mobileNumber, "alternateEmail", alternateEmail, "favoriteLandmark", favoriteLandmark);
    }

    public void linkAccount(String windowsId, String password, ErrorState error) {
        call("LinkAccount", error, "windowsId", windowsId, "password", password);
    }

    public void addUserDevice(String windowsId, String token, ErrorState error) {
        call("AddUserDevice", error, "windowsId", windowsId, "token", token);
    }

    public void removeUserDevice(String windowsId, String token, ErrorState error) {
        call("RemoveUserDevice", error, "windowsId", windowsId, "token", token);
    }

    /**
     * The profile in the order IdentityDatabase.saveUser takes it: user ID, user name, title,
     * e-mail and picture (base64).
     */
    public ResetPasswordRequest getProfile(String userId, ErrorState error) {
        String response = call("GetProfile", error, "userId", userId);
        if (response == null) {
            return null;
        }
        return new ResetPasswordRequest(value(response, "userId"), value(response, "userName"),
                value(response, "title"), value(response, "email"), value(response, "picture"));
    }

    public String generateOtp(String userId, String purpose, ErrorState error) {
        return success(call("GenerateOtp", error, "userId", userId, "purpose", purpose));
    }

    /**
     * True when the account is locked.
     */
    public Boolean getAccountStatus(String userId, ErrorState error) {
        String response = call("GetAccountStatus", error, "userId", userId);
        return (response == null) ? null : Boolean.valueOf(value(response, "locked"));
    }

    public String unlockAccount(String userId, ErrorState error) {
        return success(call("UnlockAccount", error, "userId", userId));
    }

    public String unlockAccountWithOtp(String userId, String otp, ErrorState error) {
        return success(call("UnlockAccountWithOtp", error, "userId", userId, "otp", otp));
    }

    public String resetPassword(String userId, String newPassword, ErrorState error) {
        return success(call("ResetPassword", error, "userId", userId, "newPassword", newPassword));
    }

    public String resetPasswordWithOtp(String userId, String newPassword, String otp, String favoriteLandmark, ErrorState error) {
        return success(call("ResetPasswordWithOtp", error, "userId", userId, "newPassword", newPassword,
                "otp", otp, "favoriteLandmark", favoriteLandmark));
    }

    public String uploadImage(String userId, String picture, ErrorState error) {
        return success(call("UploadImage", error, "userId", userId, "picture", picture));
    }

    public String uploadImageWithOtp(String userId, String picture, String otp, ErrorState error) {
        return success(call("UploadImageWithOtp", error, "userId", userId, "picture", picture, "otp", otp));
    }

    public String registerDevice(String token, String agentType, String deviceName, String model, ErrorState error) {
        return value(call("RegisterDevice", error, "token", token, "agentType", agentType,
                "deviceName", deviceName, "model", model), "result");
    }

    /**
     * Sends the operation with its fields as name, value pairs; a null value is left out.
     * Returns the whole answer, or null with the error set.
     */
    private String call(String operation, ErrorState error, String... fields) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                body.append(String.format("<%1$s>%2$s</%1$s>", fields[i], escape(fields[i + 1])));
            }
        }
        String response = IdentityClient.postRequest(SERVICE, String.format(ENVELOPE, operation, body),
                "urn:identity/" + operation, null, error);
        String fault = value(response, "faultstring");
        if (fault != null) {
            error.errorMessage = fault;
            return null;
        }
        return response;
    }

    private static String success(String response) {
        return (response == null) ? null : SUCCESS;
    }

    /**
     * The text of the first element of that name, or null when there is none.
     */
    private static String value(String xml, String name) {
        int start = (xml == null) ? -1 : xml.indexOf("<" + name + ">");
        if (start < 0) {
            return null;
        }
        start += name.length() + 2;
        return xml.substring(start, xml.indexOf("</" + name + ">", start))
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
