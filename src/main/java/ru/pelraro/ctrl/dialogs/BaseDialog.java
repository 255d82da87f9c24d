package ru.pelraro.ctrl.dialogs;

/**
 * Base of the app's confirmation dialogs: a ResultDialogFragment that finishes with OK or cancel.
 */
public class BaseDialog extends ResultDialogFragment {
}
