/*
 * Wraps one ServerRequest in another. Executing the wrapper runs the wrapped request on the
 * calling thread and copies its status and error message. Cancelling the wrapper cancels both
 * requests.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;

/** Runs a given command and takes over its outcome. */
public class ServerRequestFactory extends ServerRequest {

    private final ServerRequest command;

    private ServerRequestFactory(Context context, BaseMailboxContext mailboxContext, ServerRequest command) {
        // The third argument is null because execute never calls super and only the wrapped
        // request does any work.
        super(context, mailboxContext, null);
        this.command = command;
    }

    public static ServerRequestFactory createRequest(Context context, BaseMailboxContext mailboxContext,
            ServerRequest command) {
        return new ServerRequestFactory(context, mailboxContext, command);
    }

    @Override
    public void execute() {
        command.execute();
        // This is read only after execute returns, so the wrapper ends with exactly the wrapped
        // request's outcome.
        setStatus(command.getStatus(), command.getErrorMessage());
    }

    @Override
    public void cancel() {
        super.cancel();
        command.cancel();
    }
}
