/*
 * Abstract data layer for the current account. It keeps the folder list, header pages per folder,
 * mail contents by id and search results by query in memory. It fills them from requests submitted
 * to MailboxSyncManager and notifies registered ResourceObservers by type string. Callbacks that
 * store a reply's data check isCurrent first, so replies for a cancelled request or a replaced
 * account stay out of the cache. Before headers are served, a folder that is locked and not
 * unlocked in this session throws AccessibilityException, and a FOLDER_LOCKED reply goes back
 * through the caller's AccessCallBackHolder. Subclasses supply the account list and the default
 * profile.
 */
package ru.pelraro.mailbox.content.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.attachments.Attach;
import ru.pelraro.mailbox.attachments.AttachmentsStorage;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoadAttachCommand;
import ru.pelraro.mailbox.cmd.LoadMailMessageRequest;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.cmd.UpdateFilterRequest;
import ru.pelraro.mailbox.cmd.server.LoadAttachRequest;
import ru.pelraro.mailbox.cmd.server.SearchMessagesCommand;
import ru.pelraro.mailbox.commands.execution.CommandDispatcher;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;
import ru.pelraro.mailbox.sync.manager.MailboxSyncManager;

/** Caches the current account's data, fills it through commands and tells the observers of changes. */
public abstract class CommonDataManager implements DataManager {

    /**
     * Type strings that observers match in observes(): FOLDERS and MAILS name lists, MAIL a single
     * message.
     */
    public static final String FOLDERS = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder";
    public static final String MAILS = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message";
    public static final String MAIL = "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message";
    /**
     * Headers fetched per page when paging forward, and the fewest a refresh reloads.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Holds the application context, so the manager does not keep the caller's Activity alive.
     */
    protected final Context context;
    /**
     * One instance for the manager's whole life; setAccount swaps its profile rather than
     * replacing the object.
     */
    private final BaseMailboxContext mailboxContext = new BaseMailboxContext(null);
    private final List<ResourceObserver> observers = new ArrayList<ResourceObserver>();
    private final List<MailBoxFolder> folders = new ArrayList<MailBoxFolder>();
    /**
     * Cached headers by folder id, in load order; later pages append to the list and skip ids
     * already present.
     */
    private final Map<Long, List<MailMessage>> headers = new HashMap<Long, List<MailMessage>>();
    private final Map<String, MailMessageContent> contents = new HashMap<String, MailMessageContent>();
    /**
     * Keyed by query text only, so two searches with the same query share one list.
     */
    private final Map<String, List<MailMessage>> searchResults = new HashMap<String, List<MailMessage>>();
    /**
     * Folder ids with a page load under way; this keeps getMailHeader from starting a second load
     * for the same folder.
     */
    private final Set<Long> loadingFolders = new HashSet<Long>();

    protected CommonDataManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The accounts contextOf searches when a login is not the current one.
     */
    public abstract List<MailboxProfile> getAccounts();

    /** The account taken when none is chosen yet. */
    protected abstract MailboxProfile getDefaultProfile();

    public BaseMailboxContext getMailboxContext() {
        // The default profile is applied on first use; setAccount sets the profile before
        // refreshFolders calls back in here, so this does not recurse.
        if (mailboxContext.getProfile() == null && getDefaultProfile() != null) {
            setAccount(getDefaultProfile());
        }
        return mailboxContext;
    }

    public void setAccount(MailboxProfile profile) {
        mailboxContext.setProfile(profile);
        // The caches are cleared before observers are told, so they read empty lists. Clearing
        // loadingFolders lets the new account's first page load start, and the old account's late
        // replies are dropped by isCurrent.
        folders.clear();
        headers.clear();
        contents.clear();
        searchResults.clear();
        loadingFolders.clear();
        notifyChanged(FOLDERS, MAILS);
        refreshFolders(null);
    }

    public long getCurrentFolderId() {
        return getMailboxContext().getFolderId();
    }

    public void setFolderId(Long folderId) {
        getMailboxContext().setFolderId(folderId);
        notifyChanged(FOLDERS, MAILS);
    }

    public void registerObserver(ResourceObserver observer) {
        observers.add(observer);
    }

    public void unregisterObserver(ResourceObserver observer) {
        observers.remove(observer);
    }

    protected void notifyChanged(String... mimeTypes) {
        // Iterates over a copy so an observer may register or unregister from inside onChanged.
        for (ResourceObserver observer : new ArrayList<ResourceObserver>(observers)) {
            for (String type : mimeTypes) {
                if (observer.observes(type)) {
                    observer.onChanged();
                    // Each observer is told at most once per call, even if it watches several of
                    // the given types.
                    break;
                }
            }
        }
    }

    public List<MailBoxFolder> getFolders() {
        // Returns a copy, because the cached list is cleared and refilled in place when folders
        // reload.
        return new ArrayList<MailBoxFolder>(folders);
    }

    public MailBoxFolder getFolder(AccessCallBackHolder holder, long folderId) {
        for (MailBoxFolder folder : folders) {
            // The Long id unboxes, so this compares values; the result is null until folders are
            // loaded or when the id is unknown.
            if (folder.getId() == folderId) {
                return folder;
            }
        }
        return null;
    }

    public void checkFolderAccessOrThrow(long folderId) throws AccessibilityException {
        MailBoxFolder folder = getFolder(null, folderId);
        // An unknown folder passes this check, and a locked one is then caught through the
        // FOLDER_LOCKED reply in loadHeaders.
        if (folder != null && folder.isLocked() && !getMailboxContext().isUnlocked(folderId)) {
            throw new AccessibilityException(folder);
        }
    }

    public void refreshFolders(final MailboxSyncManager.CommandListener listener) {
        // The reply replaces the folder list only when it is OK and for the current account; the
        // caller's listener hears every outcome.
        submitRequest(request("api/v1/folders"), 0,
                new MailboxSyncManager.CommandListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        ServerRequest request = (ServerRequest) command;
                        if (request.getStatus() == ServerRequest.Status.OK && isCurrent(request)) {
                            JSONArray list = (JSONArray) request.getBody();
                            // Cleared in place so the list object stays the same.
                            folders.clear();
                            for (int i = 0; i < list.length(); i++) {
                                folders.add(new MailBoxFolder(list.optJSONObject(i)));
                            }
                            notifyChanged(FOLDERS);
                        }
                        if (listener != null) {
                            listener.onCommandComplete(command);
                        }
                    }
                });
    }

    public List<MailMessage> getMailHeaders(AccessCallBackHolder holder, long folderId) throws AccessibilityException {
        // Throws before touching the cache when the folder is locked in this session.
        checkFolderAccessOrThrow(folderId);
        // An unloaded folder gives an empty list, never null.
        return copy(headers.get(folderId));
    }

    private static List<MailMessage> copy(List<MailMessage> cached) {
        return cached == null ? new ArrayList<MailMessage>() : new ArrayList<MailMessage>(cached);
    }

    /** Loads the page that holds the index unless cached; the observer hears when there is no more. */
    public void getMailHeader(final AccessCallBackHolder holder, final long folderId, int index,
            final DataManager.CacheEmptyObserver observer, final CommandDispatcher.OnCommandCompleteListener listener)
            throws AccessibilityException {
        final List<MailMessage> cached = getMailHeaders(holder, folderId);
        // add both tests and marks the folder. Nothing is done when the index is already cached or
        // a load for the folder is running. For example, with 20 cached, index 20 and no load
        // running, the page at offset 20 is fetched.
        if (index < cached.size() || !loadingFolders.add(folderId)) {
            return;
        }
        // The offset equals the cached count so the next page follows on; loadHeaders removes the
        // folder from loadingFolders when the request completes.
        loadHeaders(holder, folderId, cached.size(), PAGE_SIZE, new MailboxSyncManager.CommandListener() {
            @Override
            public void onCommandComplete(Command command) {
                // A failed request leaves loaded null, which is not reported as the end of the
                // folder.
                JSONArray loaded = ((ServerRequest) command).getStatus() == ServerRequest.Status.OK
                        ? ((JSONObject) ((ServerRequest) command).getBody()).optJSONArray("messages") : null;
                // An OK page with no messages means there are none beyond the cached ones, so the
                // observer is told.
                if (loaded != null && loaded.length() == 0 && observer != null) {
                    observer.onCacheBecameEmpty();
                }
                if (listener != null) {
                    listener.onCommandComplete((ServerRequest) command);
                }
            }
        });
    }

    public void refreshMailHeaders(AccessCallBackHolder holder, long folderId,
            MailboxSyncManager.CommandListener listener) throws AccessibilityException {
        // Throws for a locked folder before anything is submitted, so neither folders nor headers
        // reload.
        checkFolderAccessOrThrow(folderId);
        List<MailMessage> cached = headers.get(folderId);
        refreshFolders(null);
        // Reloads from offset 0 as many headers as are cached, but at least one page: 45 cached
        // gives a limit of 45 and none cached gives 20, so the rows already shown stay filled.
        loadHeaders(holder, folderId, 0, Math.max(PAGE_SIZE, cached == null ? 0 : cached.size()), listener);
    }

    private void loadHeaders(final AccessCallBackHolder holder, final long folderId, final int offset, int limit,
            final MailboxSyncManager.CommandListener listener) {
        submitRequest(request("api/v1/messages", "folder", String.valueOf(folderId), "offset", String.valueOf(offset),
                "limit", String.valueOf(limit)), 0,
                new MailboxSyncManager.CommandListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        ServerRequest request = (ServerRequest) command;
                        // Removed before the isCurrent check so that a stale reply still frees the
                        // folder for the next load.
                        loadingFolders.remove(folderId);
                        if (!isCurrent(request)) {
                            return;
                        }
                        if (request.getStatus() == ServerRequest.Status.OK) {
                            JSONObject body = (JSONObject) request.getBody();
                            List<MailMessage> cached = headers.get(folderId);
                            // Offset 0 starts a fresh list, so a refresh drops mails that have
                            // gone from the server; a later page appends to the existing list.
                            if (cached == null || offset == 0) {
                                cached = new ArrayList<MailMessage>();
                                headers.put(folderId, cached);
                            }
                            // Skips ids already cached, so overlapping pages add no duplicates;
                            // each header is stamped with the current login.
                            addNew(cached, MailMessage.list(body.optJSONArray("messages"),
                                    getMailboxContext().getProfile().getLogin()));
                            MailBoxFolder folder = getFolder(holder, folderId);
                            if (folder != null) {
                                // The cached folder's count is updated from the reply's total.
                                folder.setMessagesCount(body.optInt("total"));
                            }
                            notifyChanged(MAILS, FOLDERS);
                        } else if (request.getStatus() == ServerRequest.Status.FOLDER_LOCKED) {
                            // The server reports the folder as locked, so the local unlock is
                            // dropped and checkFolderAccessOrThrow throws from now on.
                            getMailboxContext().setUnlocked(folderId, false);
                            MailBoxFolder folder = getFolder(holder, folderId);
                            if (holder != null && folder != null) {
                                // The holder passes the error to SimpleAccessor.handleError, which
                                // gives the folder and callback to the delegate.
                                holder.onAccessError(new AccessibilityException(folder));
                            }
                        }
                        // The listener hears current replies of any status, but not stale ones,
                        // which returned above.
                        if (listener != null) {
                            listener.onCommandComplete(command);
                        }
                    }
                });
    }

    private static void addNew(List<MailMessage> target, List<MailMessage> loaded) {
        // Ids already present; Set.add returning false marks a duplicate, including one repeated
        // within loaded itself.
        Set<String> ids = new HashSet<String>();
        for (MailMessage message : target) {
            ids.add(message.getId());
        }
        for (MailMessage message : loaded) {
            if (ids.add(message.getId())) {
                target.add(message);
            }
        }
    }

    /** Delivers the mail's content, from the cache when allowed and present. */
    public void getMailMessage(AccessCallBackHolder holder, final String mailId, boolean useCache,
            final MailboxSyncManager.CommandListener listener) {
        MailMessageContent cached = contents.get(mailId);
        // A cached content is given to a request built from it, so the listener is still answered
        // through a submitted command.
        if (useCache && cached != null) {
            submitRequest(new LoadMailMessageRequest(context, getMailboxContext(), cached), 0, listener);
            return;
        }
        submitRequest(new LoadMailMessageRequest(context, getMailboxContext(), mailId), 0,
                new MailboxSyncManager.CommandListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        LoadMailMessageRequest request = (LoadMailMessageRequest) command;
                        // Only successful loads for the current account are cached.
                        if (request.getStatus() == ServerRequest.Status.OK && isCurrent(request)) {
                            contents.put(mailId, request.getMessageContent());
                        }
                        // Called without a null check, so callers must pass a listener; it hears
                        // every outcome.
                        listener.onCommandComplete(command);
                    }
                });
    }

    /**
     * Marks mails: op 1 unread, 2 read, 6 flagged, 7 not flagged. The cache changes at once; a
     * refused change is undone by reloading the current folder.
     */
    public void markMail(final AccessCallBackHolder holder, int op, String[] ids) {
        for (List<MailMessage> list : headers.values()) {
            for (MailMessage message : list) {
                if (Arrays.asList(ids).contains(message.getId())) {
                    // Any op up to 2 sets unread to op == 1, and any other op sets flagged to op
                    // == 6; so op 7 clears the flag and op 6 sets it.
                    if (op <= 2) {
                        message.setIsNew(op == 1);
                    } else {
                        message.setFlagged(op == 6);
                    }
                }
            }
        }
        // Observers are told before the server replies, so the change shows at once.
        notifyChanged(MAILS, MAIL);
        submitRequest(request("api/v1/mark", "op", String.valueOf(op), "ids", TextUtils.join(",", ids)), 0,
                new MailboxSyncManager.CommandListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        // A reply for a cancelled request or a replaced account is ignored.
                        if (!isCurrent((ServerRequest) command)) {
                            return;
                        }
                        if (((ServerRequest) command).getStatus() == ServerRequest.Status.OK) {
                            // On success the folder list, with its counts, reloads.
                            refreshFolders(null);
                        } else {
                            // On failure the current folder's headers reload from the server,
                            // replacing the change made to the cache; headers cached for other
                            // folders stay as changed.
                            reloadCurrentFolder(holder);
                        }
                    }
                });
    }

    private void reloadCurrentFolder(AccessCallBackHolder holder) {
        try {
            // No listener is passed, so nothing is told when this reload ends.
            refreshMailHeaders(holder, getCurrentFolderId(), null);
        } catch (AccessibilityException e) {
            // The folder was locked meanwhile; it reloads once it is unlocked again.
        }
    }

    /** Deletes mails: they leave the cache at once and go to the Trash on the server. */
    public void deleteMails(String[] ids, final MailboxSyncManager.CommandListener listener) {
        for (List<MailMessage> list : headers.values()) {
            // Iterator.remove drops matching mails from every cached folder's list during the
            // scan; search results are left as they are.
            for (Iterator<MailMessage> it = list.iterator(); it.hasNext();) {
                if (Arrays.asList(ids).contains(it.next().getId())) {
                    it.remove();
                }
            }
        }
        notifyChanged(MAILS);
        submitRequest(request("api/v1/delete", "ids", TextUtils.join(",", ids)), 0,
                new MailboxSyncManager.CommandListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        // Other folders (the Trash) changed; the current one keeps the pages the reader shows.
                        List<MailMessage> current = headers.get(getCurrentFolderId());
                        headers.clear();
                        if (current != null) {
                            headers.put(getCurrentFolderId(), current);
                        }
                        // The caller's listener receives the folder-list request, not the delete,
                        // and is called whatever status the delete had.
                        refreshFolders(listener);
                    }
                });
    }

    @Override
    public void searchMailMessages(AccessCallBackHolder holder, final MailboxSearch search, int offset, int limit,
            final CommandDispatcher.OnCommandCompleteListener listener) {
        submitRequest(new SearchMessagesCommand(context, getMailboxContext(), search, offset, limit), 0,
                new MailboxSyncManager.CommandListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        SearchMessagesCommand result = (SearchMessagesCommand) command;
                        if (result.getStatus() == ServerRequest.Status.OK && isCurrent(result)) {
                            List<MailMessage> found = searchResults.get(search.getQuery());
                            // Offset 0 starts a new list for the query; a later page appends and
                            // skips ids already found.
                            if (found == null || result.getOffset() == 0) {
                                found = new ArrayList<MailMessage>();
                                searchResults.put(search.getQuery(), found);
                            }
                            addNew(found, result.getMessages());
                        }
                        // Called without a null check; it hears failures and stale replies too.
                        listener.onCommandComplete(result);
                    }
                });
    }

    public List<MailMessage> getSearchResults(MailboxSearch search) {
        // Returns an empty list when the query was never searched.
        return copy(searchResults.get(search.getQuery()));
    }

    @Override
    public LoadAttachCommand loadAttach(AccessCallBackHolder holder, Handler handler, Attach attach,
            String fromAddress, String mailId, String folderForSave, MailboxSyncManager.CommandListener listener) {
        // The attachment folder is derived from the current login, the sender address and the
        // attachment's part id.
        File attachFolder = AttachmentsStorage.getAttachFolder(context, getMailboxContext().getProfile().getLogin(),
                fromAddress, attach.getPartId());
        // The request is wrapped in a LoadAttachCommand, which is both queued and returned to the
        // caller.
        LoadAttachCommand command = new LoadAttachCommand(new LoadAttachRequest(context, getMailboxContext(), handler,
                attach, mailId, new File(folderForSave), attachFolder));
        submitRequest(command, 0, listener);
        return command;
    }

    public void updateFilter(String account, AccessCallBackHolder holder, FilterParameters parameters,
            String filterId, MailboxSyncManager.CommandListener listener) {
        // contextOf lets the filters of an account other than the current one be changed.
        submitRequest(new UpdateFilterRequest(context, contextOf(account), parameters, filterId), 0, listener);
    }

    public void deleteFilters(String account, String[] filterIds, MailboxSyncManager.CommandListener listener) {
        submitRequest(new ServerRequest(context, contextOf(account), "api/v1/filters/delete", "ids",
                TextUtils.join(",", filterIds)), 0, listener);
    }

    public void renameFolder(final MailBoxFolder folder, final MailboxSyncManager.CommandListener listener) {
        // Sends the name the folder object holds now. Whatever the outcome, folders then reload
        // and the listener, which must be non-null, is called.
        submitRequest(request("api/v1/folder/rename", "folder", String.valueOf(folder.getId()), "name",
                folder.getName()), 0, new MailboxSyncManager.CommandListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        refreshFolders(null);
                        listener.onCommandComplete(command);
                    }
                });
    }

    public void updatePushSettings(JSONObject settings, MailboxSyncManager.CommandListener listener) {
        // The whole settings object is sent as a single JSON-text parameter.
        submitRequest(request("api/v1/push", "settings", settings.toString()), 0, listener);
    }

    /** Ends every session of the account on the server, this app's one too. */
    public void terminateSession(String login, final MailboxSyncManager.OnCommandCompleteListener listener) {
        // For an account that is not current, contextOf builds a fresh context, so resetting its
        // token below affects no other context.
        final BaseMailboxContext target = contextOf(login);
        submitRequest(new ServerRequest(context, target, "api/v1/sessions/end"), 0,
                new MailboxSyncManager.CommandListener() {
                    @Override
                    public void onCommandComplete(Command command) {
                        if (((ServerRequest) command).getStatus() == ServerRequest.Status.OK) {
                            // Only a successful end drops the token and, with it, the unlocked
                            // folders, so the next request signs in again.
                            target.resetToken(null);
                        }
                        listener.onCommandComplete(command);
                    }
                });
    }

    private BaseMailboxContext contextOf(String login) {
        BaseMailboxContext current = getMailboxContext();
        // Matching the current login returns the shared context, so its token and unlocks are
        // used.
        if (current.getProfile() != null && current.getProfile().getLogin().equals(login)) {
            return current;
        }
        for (MailboxProfile profile : getAccounts()) {
            if (profile.getLogin().equals(login)) {
                // A known other account gets a new context on each call, with no token or unlocks
                // cached.
                return new BaseMailboxContext(profile);
            }
        }
        // An unknown login gets a profile with a null password.
        return new BaseMailboxContext(new MailboxProfile(login, null));
    }

    private ServerRequest request(String path, String... nameValues) {
        // Built on the current account's context, whose profile isCurrent later compares against.
        return new ServerRequest(context, getMailboxContext(), path, nameValues);
    }

    private boolean isCurrent(ServerRequest request) {
        // Compares profile references, not logins: after setAccount, even a new MailboxProfile
        // object with the same login counts as another account.
        return !request.isCancelled() && request.getProfile() == mailboxContext.getProfile();
    }

    /** Commands run in the order submitted, whatever the priority. */
    public void submitRequest(Command command, int priority, MailboxSyncManager.CommandListener listener) {
        // The priority is not passed on; every instance hands commands to the same
        // MailboxSyncManager singleton.
        MailboxSyncManager.getInstance().submit(command, listener);
    }
}
