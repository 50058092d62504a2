// Stand-in for the portal's API (api/login.php, api/check_mobile.php, api/change_password.php), which can't be
// reached from here: a small working replacement on the JDK's HTTP server, listening on 127.0.0.1. It knows the
// admins of admins.txt beside it (role_id 1 is an admin), takes the app's form fields and answers JSON in the
// shape that the app reads. A changed password or a push token is kept while it runs.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {
    static final String[] FIELDS = {"user_id", "first_name", "last_name", "mobile_no", "email_id", "password",
            "role_id", "status", "entry_date", "updated_date"};
    final List<Map<String, String>> admins = new ArrayList<>();
    final HttpServer server;

    /** Reads the admins and listens on a free port of 127.0.0.1. */
    public PortalServer(String adminsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(adminsFile))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] values = line.split("\\|");
            Map<String, String> admin = new HashMap<>();
            for (int i = 0; i < FIELDS.length; i++) admin.put(FIELDS[i], values[i]);
            admins.add(admin);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** The link to give Config, as the setting portal.link. */
    public String link() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The push token that the admin with this mobile last signed in with. */
    public synchronized String tokenOf(String mobile) {
        Map<String, String> admin = find(mobile, false, "1");
        return admin == null ? null : admin.get("token");
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        JSONObject reply = new JSONObject();
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/api/login.php": login(form, reply); break;
                case "/api/check_mobile.php": checkMobile(form, reply); break;
                case "/api/change_password.php": changePassword(form, reply); break;
                default: exchange.sendResponseHeaders(404, -1); exchange.close(); return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The admin with this role whose mobile, or e-mail where byEmailToo, is the given one. */
    Map<String, String> find(String mobile, boolean byEmailToo, String roleId) {
        for (Map<String, String> admin : admins) {
            boolean same = admin.get("mobile_no").equals(mobile) || byEmailToo && admin.get("email_id").equalsIgnoreCase(mobile);
            if (same && admin.get("role_id").equals(roleId)) return admin;
        }
        return null;
    }

    void login(Map<String, String> form, JSONObject reply) throws JSONException {
        Map<String, String> admin = find(form.get("mobile"), true, form.get("role_id"));
        if (admin == null) {
            reply.put("success", false).put("message", "Mobile Or Email Is Not Registered.");
        } else if (!admin.get("password").equals(form.get("password"))) {
            reply.put("success", false).put("message", "Incorrect Password.");
        } else {
            if (form.get("token") != null) admin.put("token", form.get("token"));
            JSONObject result = new JSONObject();
            for (String field : FIELDS) {
                if (!field.equals("password") && !field.equals("role_id")) result.put(field, admin.get(field));
            }
            reply.put("success", true).put("message", "Login Successful.").put("result", result);
        }
    }

    void checkMobile(Map<String, String> form, JSONObject reply) throws JSONException {
        boolean known = find(form.get("mobile"), false, form.get("role_id")) != null;
        reply.put("success", known).put("message", known ? "Mobile Number Is Registered." : "Mobile Number Is Not Registered.");
    }

    void changePassword(Map<String, String> form, JSONObject reply) throws JSONException {
        Map<String, String> admin = find(form.get("mobile"), false, form.get("role_id"));
        if (admin == null || form.get("password") == null) {
            reply.put("success", false).put("message", "Mobile Number Is Not Registered.");
        } else {
            admin.put("password", form.get("password"));
            reply.put("success", true).put("message", "Password Changed Successfully.");
        }
    }
}
