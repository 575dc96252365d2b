/*
 * Holds one error message; throwIfError raises it as an Exception until clearError sets it back to
 * null.
 */
package app.account.util;

public class ErrorState {

    public String errorMessage = null;

    public void throwIfError() throws Exception {
        if(errorMessage != null) {
            throw new Exception(errorMessage);
        }
    }

    public void clearError() {
        errorMessage = null;
    }
}
