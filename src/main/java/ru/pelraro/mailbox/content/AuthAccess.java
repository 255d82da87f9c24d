/*
 * Checks that the current account can still sign in. It clears the session and fetches a new token
 * on a one-off worker thread, and the caller blocks until that finishes. Any failure, including a
 * refused sign-in, comes out as an AccessibilityException without a folder, which
 * SimpleAccessor.handleError passes to onAccessDenied.
 */
package ru.pelraro.mailbox.content;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Activity;

import ru.pelraro.mailbox.content.impl.BaseMailboxContext;

public class AuthAccess {

    private final Activity activity;
    private final BaseMailboxContext mailboxContext;

    public AuthAccess(Activity activity, BaseMailboxContext mailboxContext) {
        this.activity = activity;
        this.mailboxContext = mailboxContext;
    }

    /** Signs in again with the stored password on a worker thread; throws when that fails. */
    public void checkAccess() throws AccessibilityException {
        // A new executor is made for each call and shut down in the finally block, so its thread
        // ends even when the sign-in throws.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            String token = executor.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // Clearing the token first makes getToken post the login and password again
                    // instead of returning the cached token; it also forgets the unlocked folders.
                    mailboxContext.resetToken(null);
                    return mailboxContext.getToken(activity.getApplicationContext());
                }
            }).get();
            // getToken returns null when the reply status is not 200.
            if (token == null) {
                throw new AccessibilityException("The server refused the account");
            }
        } catch (AccessibilityException e) {
            // The exception is rethrown unchanged so the catch-all below does not wrap it a second
            // time.
            throw e;
        } catch (Exception e) {
            // This catches ExecutionException, which wraps an IOException or JSONException from
            // getToken, and InterruptedException; a null message becomes the text "null".
            throw new AccessibilityException(String.valueOf(e.getMessage()));
        } finally {
            executor.shutdown();
        }
    }
}
