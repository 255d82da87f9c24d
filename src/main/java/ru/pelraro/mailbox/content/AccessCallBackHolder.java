package ru.pelraro.mailbox.content;

/** Carries an access callback into the data manager, for an access error the server reports later. */
public class AccessCallBackHolder {

    private final SimpleAccessor accessor;
    private final AccessCallBack callBack;

    AccessCallBackHolder(SimpleAccessor accessor, AccessCallBack callBack) {
        this.accessor = accessor;
        this.callBack = callBack;
    }

    public void onAccessError(AccessibilityException e) {
        accessor.handleError(e, callBack);
    }
}
