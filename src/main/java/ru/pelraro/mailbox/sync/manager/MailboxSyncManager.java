/*
 * A process-wide singleton that pushes each submitted command onto one worker thread, so commands
 * run strictly in submission order, then posts completion back to the main looper. The commands
 * list is shared by the submitting thread, the main thread and cancelCommands, and every access to
 * it is synchronized on the list.
 */
package ru.pelraro.mailbox.sync.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import ru.pelraro.mailbox.cmd.Command;

/** Runs commands one after another on a worker thread, their listeners on the main thread. */
public class MailboxSyncManager {

    private static final MailboxSyncManager INSTANCE = new MailboxSyncManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Command> commands = new ArrayList<Command>();

    public interface CommandListener {
        void onCommandComplete(Command command);
    }

    public interface OnCommandCompleteListener {
        void onCommandComplete(Command command);
    }

    public static MailboxSyncManager getInstance() {
        return INSTANCE;
    }

    public void submit(final Command command, final CommandListener listener) {
        synchronized (commands) {
            // Registered before queuing so cancelCommands can flag it even while it still waits
            // behind others.
            commands.add(command);
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A command cancelled while queued is skipped but still reaches the main-thread
                // step below.
                if (!command.isCancelled()) {
                    command.execute();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removed only once the main thread handles completion, so until then
                        // cancelCommands can still flag it.
                        synchronized (commands) {
                            commands.remove(command);
                        }
                        if (listener != null) {
                            listener.onCommandComplete(command);
                        }
                    }
                });
            }
        });
    }

    /** Cancels every queued or running command; their listeners still run. */
    public void cancelCommands() {
        synchronized (commands) {
            for (Command command : commands) {
                command.cancel();
            }
        }
    }

    public void reset() {
        cancelCommands();
    }
}
