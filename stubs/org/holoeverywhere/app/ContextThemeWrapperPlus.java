// Stand-in for HoloEverywhere 2.x org.holoeverywhere.app.ContextThemeWrapperPlus, over ContextThemeWrapper.
package org.holoeverywhere.app;

import android.content.Context;
import android.view.ContextThemeWrapper;

/** A theme wrapper that tells which theme it applies. */
public class ContextThemeWrapperPlus extends ContextThemeWrapper {
    private final int themeResource;

    public ContextThemeWrapperPlus(Context base, int themeResource) {
        super(base, themeResource);
        this.themeResource = themeResource;
    }

    public int getThemeResource() {
        return themeResource;
    }
}
