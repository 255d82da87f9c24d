/*
 * Work that SimpleAccessor runs; throwing AccessibilityException hands the failure to its error
 * handling.
 */
package ru.pelraro.mailbox.content;

public interface AccessibilityAction {

    void access(AccessCallBackHolder holder) throws AccessibilityException;
}
