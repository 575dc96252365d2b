/*
 * Carries an id, header, message and updated string, all set once by the constructor; only message
 * also has a getter.
 */
package app.account.model;

public class ServiceResponse {

    public String id;
    public String header;
    public String message;
    public String updated;

    public ServiceResponse(String id, String header, String message, String updated) {
        this.id = id;
        this.header = header;
        this.message = message;
        this.updated = updated;
    }

    public String getMessage() {
        return message;
    }

}
