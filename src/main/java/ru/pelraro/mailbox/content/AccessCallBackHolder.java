package ru.pelraro.mailbox.content;

/**
 * Carries the callback of one access attempt into the data manager, so that an access error found
 * later, when the server answers, reaches the same callback.
 */
public class AccessCallBackHolder {

    private final SimpleAccessor accessor;
    private final AccessCallBack callBack;

    AccessCallBackHolder(SimpleAccessor accessor, AccessCallBack callBack) {
        this.accessor = accessor;
        this.callBack = callBack;
    }

    /**
     * Reports an access error found after the action returned. Call on the main thread.
     */
    public void onAccessError(AccessibilityException e) {
        accessor.handleError(e, callBack);
    }
}
