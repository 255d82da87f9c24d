/*
 * Holds only the listener type through which callers hear that a command has finished; the private
 * constructor keeps the class from being instantiated.
 */
package ru.pelraro.mailbox.commands.execution;

import ru.pelraro.mailbox.cmd.BaseCommand;

public final class CommandDispatcher {

    private CommandDispatcher() {
    }

    public interface OnCommandCompleteListener {
        void onCommandComplete(BaseCommand command);
    }
}
