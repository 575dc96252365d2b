/*
 * Sends one SOAP-style POST with an encoded body and returns the decoded reply text, reporting
 * failures through a caller-supplied ErrorState instead of throwing. postRequest builds the
 * headers, writes the encoded body and hands the response stream to getResponse. getResponse reads
 * that stream fully and decodes it through StringDecrypter. Both methods return null on failure
 * after setting errorState.errorMessage, so a null result comes paired with a message in the state
 * object.
 */
package app.identity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import app.account.util.ErrorState;
import app.identity.api.StringDecrypter;

public class IdentityClient
{
    /**
     * Reads the whole stream as UTF-8 into one string before decoding, because decodeResponse is
     * given the complete text. Any exception while reading or decoding becomes an error message
     * and a null return.
     */
    private static String getResponse(InputStream inputStream, ErrorState errorState)
    {
        try
        {
            final StringWriter sw = new StringWriter();
            Reader in = new InputStreamReader(inputStream, "utf-8");
            // 2048 << 1 gives a 4096-char buffer. read returns -1 only at end of stream, so the
            // loop stops there, and each partial read of count chars is appended as is.
            char[] buf = new char[2048 << 1];
            for (; ; ) {
                int count = in.read(buf);
                if (-1 == count) {
                    break;
                }
                sw.write(buf, 0, count);
            }

            return StringDecrypter.INSTANCE.decodeResponse(sw.toString());
        }
        catch (Exception ex)
        {
            errorState.errorMessage = String.format("Error getting response: [%s]", ex.getMessage());
        }
        return null;
    }

    /**
     * Returns the decoded response, or null with errorState.errorMessage set, for example "Error
     * getting response: [Read timed out]". soapAction and authToken go out only as headers.
     */
    public static String postRequest(String url, String content, String soapAction, String authToken, ErrorState errorState)
    {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        OutputStream out = null;

        try
        {
            // Every request goes to the endpoint that the identity.server system property names,
            // by default the service's own. The url argument travels only in the X-URL header.
            URL u = new URL(System.getProperty("identity.server", "https://api.example/portal/bx"));
            urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("X-URL", url);

            // Without a token neither auth header is sent. With one, the same value is sent in
            // both Authorization and X-AUTH.
            if (authToken != null)
            {
                urlConnection.setRequestProperty("Authorization", authToken);
                urlConnection.setRequestProperty("X-AUTH", authToken);
            }

            // The body is encoded and turned into bytes first, so the Content-Length set below
            // matches the exact UTF-8 byte count written, not the character count of content.
            byte[] outData = StringDecrypter.INSTANCE.encodeRequest(content).getBytes("utf-8");
            urlConnection.setRequestMethod("POST");

            urlConnection.setRequestProperty("Content-type", "text/xml;charset=UTF-8");
            urlConnection.setRequestProperty("SOAPAction", soapAction);

            urlConnection.setRequestProperty("Content-Length", String.valueOf(outData.length));
            urlConnection.setRequestProperty("User-Agent", "Apache-HttpClient/4.1.1 (java 1.5)");

            // Both limits are 10000 ms, so a stalled connect or read fails after 10 seconds and
            // lands in the catch below.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);

            out = urlConnection.getOutputStream();
            out.write(outData);

            in = urlConnection.getInputStream();
            return getResponse(in, errorState);
        }
        catch (Exception ex)
        {
            errorState.errorMessage = String.format("Error getting response: [%s]", ex.getMessage());
            return null;
        }
        finally
        {
            // The streams are closed before disconnect, so the connection is released only after
            // its I/O is done. Close errors are ignored because the return value has already been
            // decided.
            try
            {
                if (in != null)
                {
                    in.close();
                }

                if (out != null)
                {
                    out.close();
                }

                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }
            }
            catch (IOException e)
            {
                //Pass
            }
        }
    }
}
