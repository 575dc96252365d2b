package app.identity.api;

/**
 * Text codec of the identity service client. The wire is plain SOAP XML, so requests and
 * responses pass unchanged. decrypt hands its text back as it came: it decodes nothing.
 */
public class StringDecrypter {

    public static final StringDecrypter INSTANCE = new StringDecrypter();

    public String encodeRequest(String content) {
        return content;
    }

    public String decodeResponse(String content) {
        return content;
    }

    public String decrypt(String content) {
        return content;
    }
}
