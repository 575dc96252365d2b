package app.account.model;

/**
 * A plain holder. Only message has a getter.
 */
public class ServiceResponse {

    public String userId;
    public String token;
    public String message;
    public String code;

    public ServiceResponse(String userId, String token, String message, String code) {
        this.userId = userId;
        this.token = token;
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

}
