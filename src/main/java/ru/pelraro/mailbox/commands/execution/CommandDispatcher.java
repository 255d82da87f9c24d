package ru.pelraro.mailbox.commands.execution;

import ru.pelraro.mailbox.cmd.BaseCommand;

/**
 * Completion callbacks of commands the data manager runs.
 */
public final class CommandDispatcher {

    private CommandDispatcher() {
    }

    public interface OnCommandCompleteListener {
        void onCommandComplete(BaseCommand command);
    }
}
