/*
 * Runs the phone and secret-question sign-up request chains under Robolectric against a local
 * MailServer loaded from the sample data file. Before each test, setUp starts the server on a free
 * port and writes its base URL to the app's "server_url" preference, which is how the chains find
 * it. tearDown stops the server, so no pending sign-up, captcha or new account carries over to the
 * next test. Each test fills AccountData through account(), runs a chain through run(), which
 * waits until the chain's completion listener has fired, and then checks the chain's status,
 * request code and error list. The last test points the preference at a bare JDK HTTP server that
 * answers each path with a canned reply instead.
 */
package ru.pelraro.registration.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mailserver.MailServer;
import ru.pelraro.TestSupport;
import ru.pelraro.auth.request.Request;
import ru.pelraro.auth.request.RequestChain;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.ErrorStatus;
import ru.pelraro.registration.ui.ErrorValues;

/** Sign-up chains against the mail server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFlowTest {

    /**
     * Created anew for each test from the same data file, so accounts added by one sign-up never
     * leak into another test.
     */
    private MailServer server;

    @Before
    public void setUp() {
        // start must come before baseUrl: baseUrl reads the port from the bound HttpServer, which
        // is null until start has run.
        server = new MailServer(new File("stubs/mailserver/sample-data.json"));
        server.start(0);
        // commit writes synchronously, so the URL is already in place when the chain is started.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void phoneSignupSendsTheCode() throws Exception {
        // The phone "+79001234567" is a plus sign and 11 digits, so it passes the server's
        // \+?\d{10,15} check on both the sign-up and the code-sending call.
        AccountData data = account("newuser", "s3cret-Pass");
        data.setPhone("+79001234567");
        RegistrationCmd cmd = run(new RegistrationCmd(data, RuntimeEnvironment.getApplication()));
        assertEquals(Request.ResponseStatus.OK, cmd.getStatus());
        // Request code 1 is also what the last test sees when sign-up passed and only the code
        // step failed, while a chain stopped at the sign-up call itself reports 0.
        assertEquals(1, cmd.getRequestCode());
        assertNotNull(data.getId());
    }

    @Test
    public void fieldErrorsStopTheChainOrderedByField() throws Exception {
        AccountData data = account("alice", "12345678");
        data.setPhone("12ab");
        RegistrationCmd cmd = run(new RegistrationCmd(data, RuntimeEnvironment.getApplication()));
        // The server returns all three field errors together in one 400 reply, so the chain stops
        // without a second request, hence request code 0.
        assertEquals(Request.ResponseStatus.ERROR, cmd.getStatus());
        assertEquals(0, cmd.getRequestCode());
        assertError(cmd.getErrorList().get(0), "phones[0].phone", ErrorStatus.INVALID);
        assertError(cmd.getErrorList().get(1), "login", ErrorStatus.EXISTS);
        assertError(cmd.getErrorList().get(2), "password", ErrorStatus.DIGISTS);
    }

    @Test
    public void secretSignupRetriedAfterAWrongCaptchaGetsTheCookie() throws Exception {
        // TestSupport.post returns the whole {"status", "body"} reply; the captcha body holds the
        // cookie and the text the server expects for it.
        JSONObject captcha = TestSupport.post(server, "api/v1/captcha").getJSONObject("body");
        AccountData data = account("secretuser", "s3cret-Pass");
        data.setSecret("First pet?");
        data.setSecretAnswer("Rex");
        data.setCookie(captcha.getString("cookie"));
        // The server's captcha text is the first five characters of a UUID, which are hex digits
        // only, so "wrong" can never match it.
        data.setCaptcha("wrong");
        SecretRegistrationCmd refused = run(new SecretRegistrationCmd(data, RuntimeEnvironment.getApplication()));
        assertEquals(Request.ResponseStatus.ERROR, refused.getStatus());
        // The server removes the captcha from its map before comparing, so this cookie is used up
        // even though the check failed, and the retry below must fetch a new captcha.
        assertError(refused.getErrList().get(0), "captcha", ErrorStatus.INVALID);
        assertNull(refused.getCookie());
        assertEquals(403, TestSupport.post(server, "api/v1/auth", "login", "secretuser@example.com", "password",
                "s3cret-Pass").getInt("status"));

        captcha = TestSupport.post(server, "api/v1/captcha").getJSONObject("body");
        data.setCookie(captcha.getString("cookie"));
        data.setCaptcha(captcha.getString("text"));
        SecretRegistrationCmd cmd = run(new SecretRegistrationCmd(data, RuntimeEnvironment.getApplication()));
        assertEquals(Request.ResponseStatus.OK, cmd.getStatus());
        // The chain's last call returns "Mpop=" followed by a fresh session token, which the
        // server registers as signed in.
        assertTrue(cmd.getCookie().startsWith("Mpop="));
        // substring(5) drops the five characters of "Mpop=" and leaves the session token that the
        // folders call expects.
        JSONObject folders = TestSupport.post(server, "api/v1/folders", "token", cmd.getCookie().substring(5));
        // A new account gets the folders Inbox, Sent and Trash with ids 0, 1 and 2, kept in that
        // order, so Inbox comes first.
        assertEquals("Inbox", folders.getJSONArray("body").getJSONObject(0).getString("name"));
    }

    @Test
    public void errorRepliesOfAnotherShapeEndTheChainsInError() throws Exception {
        final Map<String, String> replies = new HashMap<String, String>();
        // Port 0 lets the system pick a free port; the MailServer from setUp keeps running but
        // gets no calls once the preference is changed.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] out = replies.get(exchange.getRequestURI().getPath()).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            }
        });
        other.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", "http://127.0.0.1:" + other.getAddress().getPort() + "/").commit();
        // A 500 reply with no body carries none of the field errors the chains expect from a
        // failed sign-up.
        replies.put("/api/v1/user/signup", "{\"status\":500}");
        AccountData data = account("newuser", "s3cret-Pass");
        data.setPhone("+79001234567");
        assertEquals(Request.ResponseStatus.ERROR, run(new RegistrationCmd(data, RuntimeEnvironment.getApplication())).getStatus());
        // With a secret answer set, the same data can also run the secret-question chain, which
        // meets the same 500 reply on sign-up.
        data.setSecretAnswer("Rex");
        assertEquals(Request.ResponseStatus.ERROR,
                run(new SecretRegistrationCmd(data, RuntimeEnvironment.getApplication())).getStatus());
        // The code step fails after the sign-up passed.
        replies.put("/api/v1/user/signup", "{\"status\":200,\"body\":\"id1\"}");
        replies.put("/api/v1/tokens/send", "{\"status\":503}");
        RegistrationCmd cmd = run(new RegistrationCmd(data, RuntimeEnvironment.getApplication()));
        other.stop(0);
        // Request code 1 shows the chain got past sign-up to the code step before the 503 ended
        // it.
        assertEquals(1, cmd.getRequestCode());
        assertEquals(Request.ResponseStatus.ERROR, cmd.getStatus());
    }

    private static void assertError(ErrorValues error, String key, ErrorStatus status) {
        assertEquals(key, error.getKey());
        assertEquals(status, error.getStatus());
    }

    private static AccountData account(String login, String password) {
        AccountData data = new AccountData();
        data.setLogin(login);
        data.setRegistrationDomain("example.com");
        data.setUserName("Ann");
        data.setSurName("Lee");
        data.setPassword(password);
        data.setEmail("ann@example.org");
        return data;
    }

    private static <T extends RequestChain> T run(T chain) throws Exception {
        // A one-element array lets the anonymous listener set a flag that the enclosing method can
        // still read.
        final boolean[] done = new boolean[1];
        chain.execute(new RequestChain.OnCompleteListener() {
            @Override
            public void onComplete(RequestChain finished) {
                done[0] = true;
            }
        });
        // Fails the test if the listener has not fired within the 10000 limit given to
        // TestSupport.idleUntil.
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        }, 10000));
        // Returns the chain as its own type T, so callers can read results such as getCookie
        // without a cast.
        return chain;
    }
}
