package ru.pelraro.registration.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.auth.request.Request;
import ru.pelraro.auth.request.y;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.ErrorStatus;
import ru.pelraro.registration.ui.ErrorValues;

/** Phone sign-up (sign-up step, then code step) against a small in-test server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RegistrationFlowTest {

    private HttpServer server;
    private final List<JSONObject> tokenRequests = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** Signup accepts phone numbers of 10 to 15 digits and returns "acc-" + login as the id. */
    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/user/signup", new FormHandler() {
            @Override
            void handle(HttpExchange ex, Map<String, String> form) throws IOException, JSONException {
                String phone = new JSONArray(form.get("phones")).getJSONObject(0).getString("phone");
                if (phone.matches("\\+?\\d{10,15}")) {
                    reply(ex, 200, "acc-" + form.get("login"));
                } else {
                    reply(ex, 400, new JSONObject().put("phones[0].phone", new JSONObject().put("error", "invalid")));
                }
            }
        });
        server.createContext("/api/v1/tokens/send", new FormHandler() {
            @Override
            void handle(HttpExchange ex, Map<String, String> form) throws IOException, JSONException {
                JSONObject token = new JSONObject(form.get("reg_token"));
                tokenRequests.add(token);
                reply(ex, token.getString("id").startsWith("acc-") ? 200 : 404, "");
            }
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void phoneSignupSendsCodeAndEndsOk() throws Exception {
        AccountData data = account("+79001234567");
        RegistrationCmd cmd = run(new RegistrationCmd(data, RuntimeEnvironment.getApplication()));
        assertEquals(Request.ResponseStatus.OK, cmd.getStatus());
        assertEquals(1, cmd.getRequestCode());
        assertEquals("acc-newuser", data.getId());
        assertEquals(1, tokenRequests.size());
        JSONObject token = tokenRequests.get(0);
        assertEquals("acc-newuser", token.getString("id"));
        assertEquals("user/signup", token.getString("target"));
        assertEquals("+79001234567", token.getString("address"));
    }

    @Test
    public void invalidPhoneGivesFieldError() throws Exception {
        RegistrationCmd cmd = run(new RegistrationCmd(account("12ab"), RuntimeEnvironment.getApplication()));
        assertEquals(Request.ResponseStatus.ERROR, cmd.getStatus());
        assertEquals(0, cmd.getRequestCode());
        ErrorValues error = cmd.getErrorList().get(0);
        assertEquals("phones[0].phone", error.getKey());
        assertEquals(ErrorStatus.INVALID, error.getStatus());
        assertEquals(0, tokenRequests.size());
    }

    private static AccountData account(String phone) {
        AccountData data = new AccountData();
        data.setLogin("newuser");
        data.setRegistrationDomain("example.com");
        data.setUserName("Ann");
        data.setSurName("Lee");
        data.setPassword("s3cret-Pass");
        data.setPhone(phone);
        data.setEmail("ann@example.org");
        return data;
    }

    /** Runs the chain and idles the main looper until its listener ran (at most 10 s). */
    private static RegistrationCmd run(RegistrationCmd cmd) throws InterruptedException {
        final boolean[] done = new boolean[1];
        cmd.execute(new y.OnCompleteListener() {
            @Override
            public void onComplete(y chain) {
                done[0] = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("chain did not finish", done[0]);
        return cmd;
    }

    /** Parses the url-encoded form and answers {"status": …, "body": …} with HTTP 200. */
    private abstract static class FormHandler implements HttpHandler {
        abstract void handle(HttpExchange ex, Map<String, String> form) throws IOException, JSONException;

        @Override
        public void handle(HttpExchange ex) throws IOException {
            String text = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            try {
                handle(ex, form);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        static void reply(HttpExchange ex, int status, Object body) throws IOException, JSONException {
            byte[] out = new JSONObject().put("status", status).put("body", body).toString().getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        }
    }
}
