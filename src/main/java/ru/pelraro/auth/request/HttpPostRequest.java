/*
 * A chain step that sends a POST. execute() builds the URL through the subclass and the host
 * provider, writes the subclass's body, reads the whole reply and passes its code and text to
 * processResponse, where the subclass sets the status. An IOException at any point sets IO_ERROR
 * instead, and processResponse is then not called. The connection is disconnected in every case.
 */
package ru.pelraro.auth.request;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.StringEntity;

import ru.pelraro.HostProvider;

public abstract class HttpPostRequest extends ChainedRequest {

    private final HostProvider mHostProvider;

    protected HttpPostRequest( HostProvider hostProvider) {
        mHostProvider = hostProvider;
    }

    public HostProvider getHostProvider() {
        return mHostProvider;
    }

    protected abstract Uri createUrl( HostProvider provider);

    protected abstract StringEntity createBody() throws UnsupportedEncodingException;

    protected abstract void processResponse(ServerResponse response);

    @Override
    protected void execute() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(createUrl(mHostProvider).toString()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            StringEntity body = createBody();
            // The header is set only when the entity has a content type, and before
            // getOutputStream, since request properties can no longer change once the connection
            // is open.
            if (body != null && body.getContentType() != null) {
                conn.setRequestProperty("Content-Type", body.getContentType().getValue());
            }
            // The stream is opened even when the body is null, so an empty POST is still sent.
            OutputStream out = conn.getOutputStream();
            if (body != null) {
                body.writeTo(out);
            }
            out.close();
            int code = conn.getResponseCode();
            // Codes of 400 and up are read from the error stream, because getInputStream throws
            // for them; getErrorStream may return null, hence the check below.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    text.write(buf, 0, n);
                }
                in.close();
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            processResponse(new ServerResponse(code, text.toString("UTF-8")));
        } catch (IOException ex) {
            setStatus(Request.ResponseStatus.IO_ERROR);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
