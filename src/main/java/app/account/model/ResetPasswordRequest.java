/*
 * Holds the user id, name, title, email and base64-encoded image of a password-reset request, all
 * set once by the constructor in declaration order.
 */
package app.account.model;

public class ResetPasswordRequest {
    public String userId;
    public String userName;
    public String title;
    public String email;
    public String base64Image;

    public ResetPasswordRequest(String userId, String userName, String title, String email, String base64Image) {
        this.userId = userId;
        this.userName = userName;
        this.title = title;
        this.email = email;
        this.base64Image = base64Image;
    }
}
