/*
 * Stand-in for the identity server, which cannot be had here: a small SOAP-over-HTTP server, JDK
 * only, keeping its accounts, OTPs, devices and user to device mappings in memory. Run it as
 *   java stubs/identity-server/IdentityServer.java PORT
 * or start it from a test with IdentityServer.start(0). An OTP is "sent" to the registered mobile
 * number by printing the text message on this console; texts() holds them as a phone would.
 * A refusal is a SOAP fault with HTTP status 200, since the app's client reads only the body of a
 * successful answer.
 */
package identityserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IdentityServer {

    static class Account {
        String password, countryCode, mobileNumber, email, landmark, picture;
        boolean locked;
        int failures;
    }

    static class Refusal extends Exception {
        Refusal(String format, Object... args) {
            super(String.format(format, args));
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Set<String> mappings = new HashSet<>();
    private final List<String> texts = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        IdentityServer server = start(Integer.parseInt(args[0]));
        System.out.println("Identity server stand-in listening on port " + server.port());
    }

    public static IdentityServer start(int port) throws IOException {
        IdentityServer server = new IdentityServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The text messages sent so far, oldest first. */
    public synchronized List<String> texts() {
        return new ArrayList<>(texts);
    }

    public synchronized boolean hasMapping(String windowsId, String token) {
        return mappings.contains(windowsId + "\n" + token);
    }

    public synchronized boolean hasDevice(String token) {
        return devices.containsKey(token);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String operation = exchange.getRequestHeaders().getFirst("SOAPAction").replace("urn:identity/", "");
        String body;
        try {
            synchronized (this) {
                body = String.format("<%1$sResponse xmlns=\"urn:identity\">%2$s</%1$sResponse>", operation, answer(operation, request));
            }
        } catch (Refusal refusal) {
            body = "<soap:Fault><faultcode>soap:Client</faultcode>" + element("faultstring", refusal.getMessage()) + "</soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private String answer(String operation, String request) throws Refusal {
        String id = value(request, "userId");
        switch (operation) {
            case "RegisterAccount": {
                String windowsId = value(request, "windowsId");
                if (accounts.containsKey(windowsId)) {
                    throw new Refusal("User ID [%s] is already registered.", windowsId);
                }
                Account account = new Account();
                account.password = value(request, "password");
                account.countryCode = value(request, "countryCode");
                account.mobileNumber = value(request, "mobileNumber");
                account.email = value(request, "alternateEmail");
                account.landmark = value(request, "favoriteLandmark");
                accounts.put(windowsId, account);
                return element("result", String.format("User [%s] registered.", windowsId));
            }
            case "LinkAccount": {
                String windowsId = value(request, "windowsId");
                Account account = account(windowsId);
                if (account.locked) {
                    throw new Refusal("Account [%s] is locked.", windowsId);
                }
                if (!account.password.equals(value(request, "password"))) {
                    account.locked = ++account.failures >= 3;
                    throw new Refusal(account.locked ? "Invalid password. Account [%s] is now locked." : "Invalid password for [%s].", windowsId);
                }
                account.failures = 0;
                return element("result", String.format("User [%s] linked.", windowsId));
            }
            case "GetProfile": {
                Account account = account(id);
                // The user name and title of a stored account are its user ID.
                return element("userId", id) + element("userName", id) + element("title", id)
                        + element("email", account.email) + element("picture", account.picture);
            }
            case "GetAccountStatus":
                return element("locked", String.valueOf(account(id).locked));
            case "GenerateOtp": {
                Account account = account(id);
                String otp = String.format("%06d", random.nextInt(1000000));
                otps.put(id, otp);
                String text = String.format("To +%s %s: your one-time password for %s is %s", account.countryCode,
                        account.mobileNumber, value(request, "purpose"), otp);
                texts.add(text);
                System.out.println(text);
                return element("result", String.format("OTP sent to the mobile number of [%s].", id));
            }
            case "UnlockAccountWithOtp":
                checkOtp(id, value(request, "otp"));
            case "UnlockAccount": {
                Account account = account(id);
                account.locked = false;
                account.failures = 0;
                return element("result", String.format("Account [%s] unlocked.", id));
            }
            case "ResetPasswordWithOtp":
                if (!account(id).landmark.equals(value(request, "favoriteLandmark"))) {
                    throw new Refusal("Favorite landmark does not match.");
                }
                checkOtp(id, value(request, "otp"));
            case "ResetPassword":
                account(id).password = value(request, "newPassword");
                return element("result", String.format("Password of [%s] reset.", id));
            case "UploadImageWithOtp":
                checkOtp(id, value(request, "otp"));
            case "UploadImage":
                account(id).picture = value(request, "picture");
                return element("result", String.format("Picture of [%s] stored.", id));
            case "RegisterDevice": {
                String deviceName = value(request, "deviceName");
                devices.put(value(request, "token"), String.format("%s %s %s", value(request, "agentType"), deviceName, value(request, "model")));
                return element("result", String.format("Device [%s] registered.", deviceName));
            }
            case "AddUserDevice": {
                String windowsId = value(request, "windowsId");
                account(windowsId);
                mappings.add(windowsId + "\n" + value(request, "token"));
                return element("result", String.format("User [%s] mapped to the device.", windowsId));
            }
            case "RemoveUserDevice": {
                String windowsId = value(request, "windowsId");
                if (!mappings.remove(windowsId + "\n" + value(request, "token"))) {
                    throw new Refusal("User [%s] is not mapped to this device.", windowsId);
                }
                return element("result", String.format("User [%s] removed from the device.", windowsId));
            }
            default:
                throw new Refusal("Unknown operation [%s].", operation);
        }
    }

    private Account account(String windowsId) throws Refusal {
        Account account = accounts.get(windowsId);
        if (account == null) {
            throw new Refusal("User ID [%s] not found.", windowsId);
        }
        return account;
    }

    /** An OTP is good for one use. */
    private void checkOtp(String windowsId, String otp) throws Refusal {
        if (otp == null || !otp.equals(otps.get(windowsId))) {
            throw new Refusal("Invalid OTP.");
        }
        otps.remove(windowsId);
    }

    private static String element(String name, String text) {
        return (text == null) ? "" : String.format("<%1$s>%2$s</%1$s>", name,
                text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }

    private static String value(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        if (start < 0) {
            return null;
        }
        start += name.length() + 2;
        return xml.substring(start, xml.indexOf("</" + name + ">", start))
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
