package app.account.model;

public class OtpResponse {

    public String userId;
    public String otp_reference;
    public String windowsId;
    public Boolean success;

    /**
     * The arguments take windowsId before otp_reference, unlike the field order.
     */
    public OtpResponse(String userId, String windowsId, String otp_reference, Boolean success) {
        this.userId = userId;
        this.windowsId = windowsId;
        this.otp_reference = otp_reference;
        this.success = success;
    }
}
