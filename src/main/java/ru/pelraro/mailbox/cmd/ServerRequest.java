/*
 * Posts a form to the mail API with the session token appended, and turns the reply into a Status,
 * an error message and a retained body. execute gets a token from the mailbox context and posts. A
 * 403 whose body is the invalid-token text resets that token, and the post is repeated once with a
 * new one. post expects a JSON wrapper holding "status" and "body"; a non-JSON reply goes to
 * onData and is treated as status 200. Subclasses add form fields through the constructor, parse
 * OK bodies in onResponse, remap codes in toStatus and read file replies in onData.
 */
package ru.pelraro.mailbox.cmd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.preference.PreferenceManager;

import com.my.mail.R;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;

/** A call of the mail API with the session token; an ended session is signed in again once. */
public class ServerRequest extends BaseCommand {

    public enum Status {
        /**
         * Status stays null until execute or setStatus assigns it.
         */
        OK, ERROR, ERROR_CONNECTION_TIMEOUT, ERROR_AUTH, FOLDER_ACCESS_DENIED, FOLDER_LOCKED, NOT_FOUND, CONFLICT
    }

    public static final String PREF_SERVER_URL = "server_url";
    /**
     * Compared exactly with the reply body to detect an expired token.
     */
    static final String INVALID_TOKEN = "invalid token";
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    protected final Context context;
    protected final BaseMailboxContext mailboxContext;
    private final MailboxProfile profile;
    private final String path;
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();
    /**
     * Written by the thread running execute and read by whoever holds the command.
     */
    private volatile Status status;
    /**
     * Kept for non-OK replies too, so subclasses such as UpdateFilterRequest can read details of a
     * refusal.
     */
    private Object body;
    private String errorMessage;

    /** @param nameValues form field names and values, alternating */
    public ServerRequest(Context context, BaseMailboxContext mailboxContext, String path, String... nameValues) {
        // The application context is stored, so a request never keeps an activity alive.
        this.context = context.getApplicationContext();
        this.mailboxContext = mailboxContext;
        this.profile = mailboxContext.getProfile();
        this.path = path;
        // Fields are read in pairs, and a trailing name without a value is dropped: ("a", "1",
        // "b") sends only a=1.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            params.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
        }
    }

    @Override
    public void execute() {
        try {
            String token = mailboxContext.getToken(context);
            // A null token means no sign-in, and leaves reply null without posting.
            JSONObject reply = token == null ? null : post(context, path, withToken(token));
            // optInt gives 0 when "status" is missing, so such a reply never triggers the retry
            // and later maps to ERROR.
            if (reply != null && reply.optInt("status") == HttpStatus.SC_FORBIDDEN
                    && INVALID_TOKEN.equals(reply.opt("body"))) {
                // The rejected token is reset, a new one is requested and the post is repeated
                // once. A second rejection is not retried; it goes through toStatus, which by
                // default gives ERROR_AUTH.
                mailboxContext.resetToken(token);
                token = mailboxContext.getToken(context);
                reply = token == null ? null : post(context, path, withToken(token));
            }
            // Null here means no token could be obtained, either at first or on the retry.
            if (reply == null) {
                setStatus(Status.ERROR_AUTH, "Sign-in refused");
                return;
            }
            int code = reply.optInt("status");
            body = reply.opt("body");
            if (code == HttpStatus.SC_OK) {
                // onResponse runs before status becomes OK. If it throws, the catch blocks set
                // ERROR or ERROR_CONNECTION_TIMEOUT, so OK is never seen.
                onResponse(body);
                status = Status.OK;
            } else {
                // The body text becomes the error message, and a missing body gives "null".
                setStatus(toStatus(code), String.valueOf(body));
            }
        } catch (IOException e) {
            // Any IOException ends up here, not only timeouts. This includes HTTP error codes, for
            // which getInputStream throws, and the default onData rejecting a non-JSON reply.
            setStatus(Status.ERROR_CONNECTION_TIMEOUT, String.valueOf(e.getMessage()));
        } catch (JSONException e) {
            setStatus(Status.ERROR, e.getMessage());
        }
    }

    private List<NameValuePair> withToken(String token) {
        // The stored params are copied, so the token is not added to them and a retry does not
        // send two tokens.
        List<NameValuePair> all = new ArrayList<NameValuePair>(params);
        all.add(new BasicNameValuePair("token", token));
        return all;
    }

    /** Reads the body of an OK reply, on the worker thread. */
    protected void onResponse(Object body) throws JSONException, IOException {
    }

    /**
     * Maps the "status" value of the JSON reply: 403 gives ERROR_AUTH, 404 NOT_FOUND, 409
     * CONFLICT, 423 FOLDER_LOCKED, and anything else ERROR.
     */
    protected Status toStatus(int code) {
        switch (code) {
            case HttpStatus.SC_FORBIDDEN:
                return Status.ERROR_AUTH;
            case HttpStatus.SC_NOT_FOUND:
                return Status.NOT_FOUND;
            case HttpStatus.SC_CONFLICT:
                return Status.CONFLICT;
            case HttpStatus.SC_LOCKED:
                return Status.FOLDER_LOCKED;
            default:
                return Status.ERROR;
        }
    }

    protected void setStatus(Status status, String errorMessage) {
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public MailboxProfile getProfile() {
        return profile;
    }

    public Status getStatus() {
        return status;
    }

    public Object getBody() {
        return body;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public static String getServerUrl(Context context) {
        // A URL stored in preferences overrides the resource default. The path is appended without
        // a separator, so with paths like "api/v1/message" the base needs a trailing slash.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SERVER_URL,
                context.getString(R.string.server_url));
    }

    public JSONObject post(Context context, String path, List<NameValuePair> form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl(context) + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(form, "UTF-8");
            // The header is taken from the entity, so the declared content type matches the UTF-8
            // form encoding.
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            OutputStream out = connection.getOutputStream();
            entity.writeTo(out);
            out.close();
            InputStream in = connection.getInputStream();
            try {
                // A missing content type becomes "null", which fails the check, so such a reply
                // goes to onData instead of throwing.
                if (!String.valueOf(connection.getContentType()).startsWith("application/json")) {
                    onData(in, connection.getContentLength());
                    // A wrapper with status 200 and no body, so execute calls onResponse with
                    // null.
                    return new JSONObject().put("status", HttpStatus.SC_OK);
                }
                // The whole reply must be a JSON object whose "status" and "body" fields execute
                // reads.
                return new JSONObject(readBody(in));
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads 8 KB chunks until the end of the stream, keeping the whole reply in memory before
        // decoding it as UTF-8.
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toString("UTF-8");
    }

    /**
     * Reads a reply that is not JSON but a file's bytes, on the worker thread; the call is then OK.
     *
     * @param length -1 when the server did not give it
     */
    protected void onData(InputStream in, long length) throws IOException {
        // The default throws, so for plain requests a non-JSON reply is reported as
        // ERROR_CONNECTION_TIMEOUT.
        throw new IOException("Unexpected reply");
    }
}
