/*
 * Shows a titled list of plain strings and reports the tapped position. The title resource and the
 * strings are stored in the arguments, and the adapter is rebuilt from them in onCreateDialog. A
 * tap calls deliverPosition, which subclasses can override, and then dismisses. Cancelling reports
 * through finishWithCancel.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.my.mail.R;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.ArrayAdapter;

public class StringListDialog extends ResultDialogFragment {
	/**
	 * Extra key for the zero-based index of the tapped string.
	 */
	public static final String EXTRA_ITEM_POSITION = "extra_item_click_position";
	protected static final String ACTIONS_KEY = "actions";

	public static StringListDialog newInstance(int title, String[] actions) {
		StringListDialog dialog = new StringListDialog();
		dialog.setArguments(createArgs(title, actions));
		return dialog;
	}
	
	protected static Bundle createArgs(int title, String[] actions) {
		Bundle args = new Bundle();
		args.putStringArray(ACTIONS_KEY, actions);
		args.putInt(TITLE_KEY, title);
		return args;
	}
	
	private static final String TITLE_KEY = "title";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
		builder.setTitle(getArguments().getInt(TITLE_KEY))
				.setAdapter(createAdapter(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onItemClicked(which);
					}
				});
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		finishWithCancel();
	}
	
	/**
	 * Delivery happens before dismiss, so overrides still run while the fragment is attached.
	 */
	private void onItemClicked(int which) {
		deliverPosition(which);
		dismiss();
	}
	
	protected void deliverPosition(int which) {
		final boolean isDialog = getShowsDialog();
		// A result is sent only when the fragment is shown as a dialog; tapping the third row puts
		// position 2 under EXTRA_ITEM_POSITION with RESULT_OK.
		if (isDialog) {
			Intent data = new Intent();
			data.putExtra(EXTRA_ITEM_POSITION, which);
			deliverResult(Activity.RESULT_OK, data);
		}
	}
	
	protected ListAdapter createAdapter(){
			String[] actions = getArguments().getStringArray(ACTIONS_KEY);
			// Each string is drawn with the shared list item layout.
			return new ArrayAdapter<>(getActivity(), getItemLayout(), actions);
	}
	
	protected static int getItemLayout() {
		return R.layout.select_dialog_item_holo;
	}
}
