/*
 * Base dialog fragment that routes a result code and an optional Intent back to whoever opened it.
 * A target fragment, when set, takes precedence and receives the result through onActivityResult
 * with its target request code. Otherwise the host activity receives it through ResultListener,
 * but only if setRequestCode gave a code. That code is saved and restored when the fragment is
 * recreated.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.Intent;
import android.os.Bundle;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.DialogFragment;

import ru.pelraro.Log;

@Log.LogConfig(logLevel = Log.Level.W, logTag = "MailViewFragment")
public class ResultDialogFragment extends DialogFragment {
    private static final String REQUEST_CODE_KEY = "request_code";
    private static final Log LOG = Log.getLog(ResultDialogFragment.class);
    /**
     * Marks that no request code was set; while it holds, the activity is never used as the result
     * listener.
     */
    private static final int NO_REQUEST_CODE = -1;
    private ResultListener resultListener;
    private int requestCode = NO_REQUEST_CODE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved as a long and narrowed back to int here.
            requestCode = (int) savedInstanceState.getLong(REQUEST_CODE_KEY, NO_REQUEST_CODE);
            // onAttach ran before the code was restored: attach the activity listener again
            onAttach(getSupportActivity());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity becomes the listener only when there is no target fragment, it implements
        // ResultListener and a request code is set, so setRequestCode must be called before the
        // fragment attaches.
        if (getTargetFragment() == null && activity instanceof ResultListener && requestCode != NO_REQUEST_CODE) {
            resultListener = (ResultListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        resultListener = null;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    protected void finishWithOk() {
        deliverResult(Activity.RESULT_OK, null);
    }

    protected void finishWithCancel() {
        // Cancel results are sent only when the fragment is shown as a dialog, not when it is
        // embedded as a plain fragment.
        if (getShowsDialog()) {
            deliverResult(Activity.RESULT_CANCELED, null);
        }
    }

    protected void deliverResult(int resultCode, Intent intent) {
        if (getTargetFragment() == null) {
            // With neither a target fragment nor a listener, the result is dropped.
            if (resultListener != null) {
                resultListener.onResult(requestCode, resultCode, intent);
            }
        } else {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(REQUEST_CODE_KEY, requestCode);
    }

    protected ResultListener getResultListener() {
        return resultListener;
    }

    public interface ResultListener {
        void onResult(int requestCode, int result, Intent data);
    }
}
