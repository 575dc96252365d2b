package app.account.model;

public class ResetPasswordRequest {
    public String userId;
    public String oldPassword;
    public String newPassword;
    public String landmark;
    public String otp;

    /**
     * All five arguments are Strings, so their positions must be kept exactly.
     */
    public ResetPasswordRequest(String userId, String oldPassword, String newPassword, String landmark, String otp) {
        this.userId = userId;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.landmark = landmark;
        this.otp = otp;
    }
}
