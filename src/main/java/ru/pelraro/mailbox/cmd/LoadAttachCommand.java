/*
 * Wraps a LoadAttachRequest as a command: execute runs the request on the calling thread, and
 * cancel sets both flags so the request's download loop sees it.
 */
package ru.pelraro.mailbox.cmd;

import ru.pelraro.mailbox.cmd.server.LoadAttachRequest;

public class LoadAttachCommand extends BaseCommand {

    private final LoadAttachRequest request;

    public LoadAttachCommand(LoadAttachRequest request) {
        this.request = request;
    }

    @Override
    public void execute() {
        request.execute();
    }

    @Override
    public void cancel() {
        super.cancel();
        request.cancel();
    }

    public LoadAttachRequest getRequest() {
        return request;
    }
}
