package app.account.model;

public class RegisterRequest {

    public String windowsId;
    public String password;
    public String countryCode;
    public String alternateEmail;
    /**
     * The constructor takes mobileNumber before alternateEmail, the reverse of this field order.
     * Both are Strings, so a swap would compile without error.
     */
    public String mobileNumber;
    public Boolean enabled;

    /**
     * With this constructor every field is null, including the boxed enabled.
     */
    public RegisterRequest() {}

    public RegisterRequest(String windowsId, String password, String countryCode, String mobileNumber, String alternateEmail, Boolean enabled) {
        this.windowsId = windowsId;
        this.password = password;
        this.countryCode = countryCode;
        this.mobileNumber = mobileNumber;
        this.alternateEmail = alternateEmail;
        this.enabled = enabled;
    }

    public String getAlternateEmail() {
        return alternateEmail;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}
