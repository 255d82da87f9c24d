package ru.pelraro.mailbox.content;

/**
 * Outcome of an access attempt made through {@link SimpleAccessor}.
 */
public interface AccessCallBack {

    /**
     * The user cancelled the access request. Returns true when the cancel was handled.
     */
    boolean onCancelled();

    void onAccessed();

    void onAccessDenied();
}
