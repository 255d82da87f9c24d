package ru.pelraro.mailbox.content;

/** Runs actions; a locked folder goes to the delegate, which asks for the password. */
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

    /** Runs the action again once access is given; a denial or cancel runs onFailure (may be null). */
    public void accessRetrying(final AccessibilityAction action, final Runnable onFailure) {
        access(action, new AccessCallBack() {
            @Override
            public void onAccessed() {
                access(action, this);
            }

            @Override
            public void onAccessDenied() {
                if (onFailure != null) {
                    onFailure.run();
                }
            }

            @Override
            public boolean onCancelled() {
                onAccessDenied();
                return false;
            }
        });
    }

    void handleError(AccessibilityException e, AccessCallBack callBack) {
        if (e.getFolder() != null && delegate != null) {
            delegate.onFolderAccessDenied(e.getFolder(), callBack);
        } else {
            callBack.onAccessDenied();
        }
    }
}
