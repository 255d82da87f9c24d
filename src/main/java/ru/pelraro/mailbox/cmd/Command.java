package ru.pelraro.mailbox.cmd;

/**
 * A unit of work run off the main thread by the MailboxSyncManager.
 */
public interface Command {

    void execute();

    void cancel();

    boolean isCancelled();
}
