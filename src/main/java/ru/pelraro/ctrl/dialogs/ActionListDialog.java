/*
 * Shows a titled list of Action items and reports which one was tapped. newInstance packs the
 * title resource and the action array into the arguments. onCreateDialog reads them back through
 * createAdapter and keeps the adapter in a field, so the click handler can map a position back to
 * its Action. A tap delivers the chosen Action as an Intent extra through deliverResult and then
 * dismisses. Cancelling reports through finishWithCancel.
 */
package ru.pelraro.ctrl.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.io.Serializable;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.ArrayAdapter;

public class ActionListDialog extends ResultDialogFragment {
	protected static final String ACTIONS_KEY = "actions";
	protected static final String TITLE_KEY = "title";
	public static final String EXTRA_ITEM_CLICK_ACTION = "extra_item_click_action";
	/**
	 * Set in onCreateDialog; deliverAction reads items from it, so it must exist before any click
	 * arrives.
	 */
	private ArrayAdapter<Action> adapter;

	public static ActionListDialog newInstance(int title, Action... actions) {
		ActionListDialog dialog = new ActionListDialog();
		dialog.setArguments(createArgs(title, actions));
		return dialog;
	}
	
	protected static Bundle createArgs(int title, Action[] actions) {
		Bundle args = new Bundle();
		args.putSerializable(ACTIONS_KEY, actions);
		args.putInt(TITLE_KEY, title);
		return args;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		adapter = createAdapter();

		AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
		builder.setTitle(getArguments().getInt(TITLE_KEY))
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {						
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
	 * Delivers before dismissing, while the adapter and the result target are still in place.
	 */
	private void onItemClicked(int which) {
		deliverAction(which);
		dismiss();
	}

	/**
	 * Hook for subclasses to add extras to the result Intent just before it is sent; empty here.
	 */
	protected void onPrepareResult(Intent data) {
		
	}
	
	protected void deliverAction(int which) {
		// Sends only when a receiver exists (a target fragment or an activity listener) and the
		// fragment is shown as a dialog; otherwise the tap only dismisses.
		final boolean fromFragment = getTargetFragment() != null || getResultListener() != null;
		final boolean isDialog = getShowsDialog();
		if (fromFragment && isDialog) {
			Intent data = new Intent();
			// The Action is cast to Serializable here, so an implementation that is not
			// Serializable throws ClassCastException on click.
			data.putExtra(EXTRA_ITEM_CLICK_ACTION, (Serializable) adapter.getItem(which));
			onPrepareResult(data);
			
			deliverResult(Activity.RESULT_OK, data);
		}
	}
	
	protected ArrayAdapter<Action> createAdapter(){
		Serializable actionsField = getArguments().getSerializable(ACTIONS_KEY);
		// Only an Action[] is accepted. Any other array throws with its length and the class name
		// of its first element, and any other value throws with its type name.
		if (actionsField instanceof Action[]) {
			Action[] actions = (Action[])actionsField;
			return new ActionAdapter(getActivity(), getItemLayout(), actions);
		}else if (actionsField instanceof Object[]) {
			Object[] objects  = (Object[])actionsField;
			throw new RuntimeException("actions are Object[], size = " + objects.length + (objects.length > 0 ?  objects[0].getClass().getSimpleName() : ""));
		}else {
			throw new RuntimeException("actions type are " + actionsField.getClass().getSimpleName());
		}
	}
	
	protected static int getItemLayout() {
		return R.layout.select_dialog_item_holo;
	}
	
	private static class ActionAdapter extends ArrayAdapter<Action> {

		private final Context context;

		public ActionAdapter(Context context, int listItemLayout, Action[] actions) {
			super(context, listItemLayout, actions);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when given one, otherwise inflates the dialog item layout
			// without a parent.
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.select_dialog_item_holo, null);
			}

			Action action = getItem(position);
			if (action != null) {
				TextView titleView = (TextView) view
						.findViewById(android.R.id.text1);

				if (titleView != null) {
					titleView.setText(action.getTitle(context));
				}
			}
			
			// The tag is set only when the value is non-null, so a recycled row keeps whatever tag
			// it had before.
			if (action.getTagValue(context) != null) {
				view.setTag(action.getTagValue(context));
			}

			return view;

		}
	}
	
	/**
	 * Implemented by each list entry: getTitle gives the row text and getTagValue an optional tag
	 * for the row view.
	 */
	public interface Action{

		String getTitle(Context context);
		String getTagValue(Context context);
	}
}
