// Stand-in for HoloEverywhere 2.x org.holoeverywhere.app.ContextThemeWrapperPlus (not served by any
// registry), written from the callers in this tree over android.view.ContextThemeWrapper.
package org.holoeverywhere.app;

import android.content.Context;
import android.view.ContextThemeWrapper;

/** A theme wrapper that tells which theme it applies. */
public class ContextThemeWrapperPlus extends ContextThemeWrapper {
    private int themeResource;

    public ContextThemeWrapperPlus(Context base, int themeResource) {
        super(base, themeResource);
        this.themeResource = themeResource;
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);
        themeResource = resid;
    }

    public int getThemeResource() {
        return themeResource;
    }
}
