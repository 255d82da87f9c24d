package ru.pelraro.registration.ui;

/** A sign-up error and its form field (or a detail text). */
public class ErrorValues {

    private final ErrorStatus mStatus;
    private final String mKey;

    public ErrorValues(ErrorStatus status, String key) {
        mStatus = status;
        mKey = key;
    }

    public ErrorStatus getStatus() {
        return mStatus;
    }

    public String getKey() {
        return mKey;
    }
}
