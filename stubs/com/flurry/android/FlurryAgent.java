// Stand-in for the analytics SDK entry point com.flurry.android.FlurryAgent: records the event names it is given.
package com.flurry.android;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {
    public static final List<String> events = new ArrayList<String>();

    public static void logEvent(String eventName) {
        events.add(eventName);
    }
}
