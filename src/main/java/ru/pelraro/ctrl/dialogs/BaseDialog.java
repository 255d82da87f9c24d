/*
 * Adds nothing to ResultDialogFragment; all of its behaviour is inherited.
 */
package ru.pelraro.ctrl.dialogs;

public class BaseDialog extends ResultDialogFragment {
}
