package ru.pelraro.fragments.adapter;

/**
 * The adapters call this with the current folder id when data access is denied or cancelled.
 */
public interface FolderSelectionListener {

	/**
	 * Should open the folder with the specified id.
	 *
	 * @param folderId
	 *            Folder to open with
	 */
	void onFolderSelected(long folderId);

}
