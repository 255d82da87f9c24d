/*
 * Folder list filled from a FolderSearcher query instead of from the data manager. The constructor
 * passes null to the parent and starts the search; its callback replaces the folders and refreshes
 * the list. loadContent does nothing, so results arrive only through that callback.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;

import java.util.List;

import ru.pelraro.fragments.mailbox.FolderSearcher;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.folders.MailBoxFolder;

public class FolderSearchAdapter extends FolderListAdapter {


	/**
	 * allowedFolders is handed to the parent unchanged; the search result list is set as found.
	 */
	public FolderSearchAdapter(Context context, List<Long> allowedFolders, String query) throws AccessibilityException {
		super(context, null, allowedFolders);
		loadFolders(context, query);
	}

	private void loadFolders(Context context, String query) {
		new FolderSearcher(context, new FolderSearcher.Callback() {
			@Override
			public void onFoldersFound(List<MailBoxFolder> folders) {
				FolderSearchAdapter.this.setFolders(folders);
				FolderSearchAdapter.this.notifyDataSetChanged();
			}
		}).search(query);
	}

	@Override
	public void loadContent(AccessCallBackHolder holder) throws AccessibilityException {

	}


}
