package app.account.model;

public class RegisterRequest {

    public String windowsId;
    public String userName;
    public String picture;
    public String registeredOn;
    /**
     * The constructor takes label before registeredOn, the reverse of this field order.
     * Both are Strings, so a swap would compile without error.
     */
    public String label;
    public Boolean unread;

    /**
     * With this constructor every field is null, including the boxed unread.
     */
    public RegisterRequest() {}

    public RegisterRequest(String windowsId, String userName, String picture, String label, String registeredOn, Boolean unread) {
        this.windowsId = windowsId;
        this.userName = userName;
        this.picture = picture;
        this.label = label;
        this.registeredOn = registeredOn;
        this.unread = unread;
    }

    public String getRegisteredOn() {
        return registeredOn;
    }

    public String getLabel() {
        return label;
    }
}
