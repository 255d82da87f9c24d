// Stand-in for HoloEverywhere 2.x org.holoeverywhere.app.AlertDialog (not served by any registry),
// written from the callers in this tree over the holo Dialog (android.app.Dialog).
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Dialog with a title, a message, a custom view, a list and up to three buttons, laid out top to
 * bottom. A button or list click calls its listener and then dismisses the dialog.
 */
public class AlertDialog extends Dialog implements DialogInterface {
    private CharSequence title;
    private CharSequence message;
    private View view;
    private ListAdapter adapter;
    private OnClickListener itemListener;
    // indexed by -which - 1: BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final OnClickListener[] buttonListeners = new OnClickListener[3];
    private final Button[] buttons = new Button[3];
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

    public void setButton(int which, CharSequence text, OnClickListener listener) {
        buttonTexts[-which - 1] = text;
        buttonListeners[-which - 1] = listener;
    }

    /** The button for DialogInterface.BUTTON_*, or null before the dialog is created. */
    public Button getButton(int which) {
        return buttons[-which - 1];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, pad / 2, 0, 0);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setPadding(pad, pad / 2, pad, pad / 2);
        root.addView(titleView);
        bind(titleView, title);

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setPadding(pad, pad / 2, pad, pad / 2);
        root.addView(messageView);
        bind(messageView, message);

        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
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
        int[] order = {BUTTON_NEUTRAL, BUTTON_NEGATIVE, BUTTON_POSITIVE};
        for (final int which : order) {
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

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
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
        private CharSequence positiveText;
        private OnClickListener positiveListener;
        private CharSequence negativeText;
        private OnClickListener negativeListener;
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
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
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
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setView(view);
            dialog.adapter = adapter;
            dialog.itemListener = itemListener;
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }
    }
}
