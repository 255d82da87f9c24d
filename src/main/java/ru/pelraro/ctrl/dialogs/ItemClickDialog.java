/*
 * Variant of StringListDialog that reports the tapped position by calling the host activity
 * through OnItemClickListener instead of sending an Intent result.
 */
package ru.pelraro.ctrl.dialogs;

import org.holoeverywhere.app.Activity;

public class ItemClickDialog extends StringListDialog {
	private OnItemClickListener listener;

	public static StringListDialog newInstance(int title, String[] actions) {
		StringListDialog dialog = new ItemClickDialog();
		dialog.setArguments(createArgs(title, actions));
		return dialog;
	}	

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnItemClickListener, or this cast throws
        // ClassCastException.
        listener = (OnItemClickListener) activity;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
	
	@Override
	protected void deliverPosition(int which) {
		listener.onItemClick(which);
	}
	
	public interface OnItemClickListener{
		void onItemClick(int pos);
	}
}
