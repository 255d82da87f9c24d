// Stand-in for HoloEverywhere 2.x org.holoeverywhere.LayoutInflater, over android.view.LayoutInflater.
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Adds the short forms the code uses: inflate(int) and a static inflate(Context, int, ViewGroup). */
public class LayoutInflater extends android.view.LayoutInflater {
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    protected LayoutInflater(android.view.LayoutInflater original, Context newContext) {
        super(original, newContext);
    }

    public static LayoutInflater from(Context context) {
        return new LayoutInflater(android.view.LayoutInflater.from(context), context);
    }

    public static View inflate(Context context, int resource, ViewGroup root) {
        return from(context).inflate(resource, root);
    }

    public View inflate(int resource) {
        return inflate(resource, null);
    }

    @Override
    public android.view.LayoutInflater cloneInContext(Context newContext) {
        return new LayoutInflater(this, newContext);
    }

    /** Short tag names are looked up in the framework widget packages, like the phone inflater. */
    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return super.onCreateView(name, attrs);
    }
}
