/*
 * Holds the cancel flag for commands. volatile makes a cancel from one thread visible to the
 * thread running execute.
 */
package ru.pelraro.mailbox.cmd;

public abstract class BaseCommand implements Command {

    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
