/*
 * A unit of work that is run with execute and can be cancelled and asked whether it was.
 */
package ru.pelraro.mailbox.cmd;

public interface Command {

    void execute();

    void cancel();

    boolean isCancelled();
}
