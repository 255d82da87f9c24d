// Stand-in for HoloEverywhere 2.x org.holoeverywhere.app.AlertDialog, over the holo Dialog.
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Title, message, custom view, list and buttons, top to bottom. A button or list click calls its
 * listener and then dismisses the dialog.
 */
public class AlertDialog extends Dialog implements DialogInterface {
    private CharSequence title;
    private CharSequence message;
    private View view;
    private ListAdapter adapter;
    private OnClickListener itemListener;
    // indexed by -which - 1: BUTTON_POSITIVE, BUTTON_NEGATIVE
    private final CharSequence[] buttonTexts = new CharSequence[2];
    private final OnClickListener[] buttonListeners = new OnClickListener[2];
    private final Button[] buttons = new Button[2];
    private TextView titleView;
    private TextView messageView;

    protected AlertDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        bind(titleView, title);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        bind(messageView, message);
    }

    public void setView(View view) {
        this.view = view;
    }

    /** The button for DialogInterface.BUTTON_*, or null before the dialog is created. */
    public Button getButton(int which) {
        // Only the positive and negative slots exist in this stub, so BUTTON_NEUTRAL (-3) maps to
        // index 2 and throws ArrayIndexOutOfBoundsException, as does any other value outside -1
        // and -2. Android's AlertDialog also has a neutral button and returns null for a value it
        // does not know.
        return buttons[-which - 1];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, pad / 2, 0, 0);
        titleView = addText(root, 20, pad, title);
        messageView = addText(root, 16, pad, message);
        if (view != null) {
            root.addView(view);
        }
        if (adapter != null) {
            ListView list = new ListView(context);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (itemListener != null) {
                        itemListener.onClick(AlertDialog.this, position);
                    }
                    dismiss();
                }
            });
            root.addView(list);
        }
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.END);
        bar.setPadding(pad / 2, 0, pad / 2, pad / 2);
        for (final int which : new int[] {BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            if (buttonTexts[-which - 1] == null) {
                continue;
            }
            Button button = new Button(context);
            button.setText(buttonTexts[-which - 1]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickListener listener = buttonListeners[-which - 1];
                    if (listener != null) {
                        listener.onClick(AlertDialog.this, which);
                    }
                    dismiss();
                }
            });
            buttons[-which - 1] = button;
            bar.addView(button);
        }
        root.addView(bar);
        setContentView(root);
    }

    private TextView addText(LinearLayout root, int sp, int pad, CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        root.addView(textView);
        bind(textView, text);
        return textView;
    }

    private static void bind(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /** Collects the parts of an AlertDialog; each create() makes a new dialog from them. */
    public static class Builder {
        private final Context context;
        private final int theme;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private ListAdapter adapter;
        private OnClickListener itemListener;
        private final CharSequence[] buttonTexts = new CharSequence[2];
        private final OnClickListener[] buttonListeners = new OnClickListener[2];
        private boolean cancelable = true;
        private OnCancelListener cancelListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
            this.adapter = adapter;
            this.itemListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            return setButton(BUTTON_POSITIVE, text, listener);
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            return setButton(BUTTON_NEGATIVE, text, listener);
        }

        private Builder setButton(int which, CharSequence text, OnClickListener listener) {
            buttonTexts[-which - 1] = text;
            buttonListeners[-which - 1] = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context, theme);
            dialog.title = title;
            dialog.message = message;
            dialog.view = view;
            dialog.adapter = adapter;
            dialog.itemListener = itemListener;
            System.arraycopy(buttonTexts, 0, dialog.buttonTexts, 0, 2);
            System.arraycopy(buttonListeners, 0, dialog.buttonListeners, 0, 2);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }
    }
}
