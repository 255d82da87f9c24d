// Stand-in for the analytics SDK class com.flurry.android.g (obfuscated name kept): records the event names it is given.
package com.flurry.android;

import java.util.ArrayList;
import java.util.List;

public final class g {
    public static final List<String> events = new ArrayList<String>();

    public static void f(String eventName) {
        events.add(eventName);
    }
}
