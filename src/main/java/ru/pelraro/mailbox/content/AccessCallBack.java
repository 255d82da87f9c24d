package ru.pelraro.mailbox.content;

public interface AccessCallBack {

    /** The user cancelled; true when that was handled. */
    boolean onCancelled();

    void onAccessed();

    void onAccessDenied();
}
