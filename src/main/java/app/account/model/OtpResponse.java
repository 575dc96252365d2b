package app.account.model;

public class OtpResponse {

    public String groupName;
    public String lastUpdate;
    public String preview;
    public Boolean unseen;

    /**
     * The arguments take preview before lastUpdate, unlike the field order.
     */
    public OtpResponse(String groupName, String preview, String lastUpdate, Boolean unseen) {
        this.groupName = groupName;
        this.preview = preview;
        this.lastUpdate = lastUpdate;
        this.unseen = unseen;
    }
}
