package ru.pelraro.util;

import java.io.Serializable;

import com.flurry.android.FlurryAgent;

/** An analytics event sent later, e.g. when a dialog is confirmed. */
public class FlurryEvent implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String name;

    public FlurryEvent(String name) {
        this.name = name;
    }

    public void send() {
        FlurryAgent.logEvent(name);
    }
}
