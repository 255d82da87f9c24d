// Stand-in for HoloEverywhere 2.x org.holoeverywhere.preference.PreferenceActivity: inflates a preference XML
// and lists the root screen's children as the activity's content.
package org.holoeverywhere.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.widget.ListView;

import org.holoeverywhere.app.Activity;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayDeque;
import java.util.Deque;

public class PreferenceActivity extends Activity {

    private static final String PREFERENCES_STATE = "android:preferences";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private PreferenceScreen preferenceScreen;

    /** Inflates the XML and shows its root screen. */
    public void addPreferencesFromResource(int xmlRes) {
        preferenceScreen = (PreferenceScreen) inflate(this, xmlRes);
        ListView list = preferenceScreen.createList();
        list.setId(android.R.id.list);
        setContentView(list);
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    /** Told after a preference in {@code screen} was clicked (and has acted). True when handled. */
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (preferenceScreen != null) {
            Bundle container = new Bundle();
            preferenceScreen.dispatchSaveInstanceState(container);
            outState.putBundle(PREFERENCES_STATE, container);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        Bundle container = state.getBundle(PREFERENCES_STATE);
        if (preferenceScreen != null && container != null) {
            preferenceScreen.dispatchRestoreInstanceState(container);
        }
    }

    @Override
    protected void onDestroy() {
        if (preferenceScreen != null) {
            preferenceScreen.dispatchDetach();
        }
        super.onDestroy();
    }

    /**
     * Builds the preference tree: a tag without a dot names a class of this package, a dotted tag a
     * fully-qualified class, an {@code intent} tag gives its preference the activity to start; each is made with (Context, AttributeSet) and added to the enclosing group.
     */
    static Preference inflate(Context context, int xmlRes) {
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        Deque<Preference> open = new ArrayDeque<Preference>();
        Preference root = null;
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("intent".equals(name)) {
                        open.peek().intent = new android.content.Intent().setClassName(
                                attrs.getAttributeValue(ANDROID_NS, "targetPackage"),
                                attrs.getAttributeValue(ANDROID_NS, "targetClass"));
                        open.push(open.peek());
                        continue;
                    }
                    String className = name.indexOf('.') < 0 ? "org.holoeverywhere.preference." + name : name;
                    Preference preference = (Preference) Class.forName(className, true, context.getClassLoader())
                            .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
                    if (root == null) {
                        root = preference;
                    } else {
                        ((PreferenceGroup) open.peek()).addPreference(preference);
                    }
                    open.push(preference);
                } else if (type == XmlPullParser.END_TAG) {
                    open.pop();
                }
            }
        } catch (Exception e) {
            InflateException ie = new InflateException(parser.getPositionDescription() + ": " + e);
            ie.initCause(e);
            throw ie;
        } finally {
            parser.close();
        }
        return root;
    }
}
