package ru.pelraro.mailbox.content;

/**
 * Runs actions that may need a folder password or a valid account. A locked folder goes to the
 * delegate, which asks for the password; any other access error denies the access.
 */
public class SimpleAccessor {

    private final AccessibilityErrorDelegate delegate;

    public SimpleAccessor(AccessibilityErrorDelegate delegate) {
        this.delegate = delegate;
    }

    public void access(AccessibilityAction action, AccessCallBack callBack) {
        try {
            action.access(new AccessCallBackHolder(this, callBack));
        } catch (AccessibilityException e) {
            handleError(e, callBack);
        }
    }

    void handleError(AccessibilityException e, AccessCallBack callBack) {
        if (e.getFolder() != null && delegate != null) {
            delegate.onFolderAccessDenied(e.getFolder(), callBack);
        } else {
            callBack.onAccessDenied();
        }
    }
}
