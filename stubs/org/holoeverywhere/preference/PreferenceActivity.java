// Stand-in for HoloEverywhere 2.x org.holoeverywhere.preference.PreferenceActivity: lists a preference XML's root.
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

    public void addPreferencesFromResource(int xmlRes) {
        // Replaces any screen set before, where Android's PreferenceActivity merges a further
        // resource into the screen it already has.
        preferenceScreen = (PreferenceScreen) inflate(xmlRes);
        ListView list = preferenceScreen.createList();
        list.setId(android.R.id.list);
        setContentView(list);
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    public Preference findPreference(CharSequence key) {
        // With no screen set yet this throws NullPointerException, where Android's
        // PreferenceActivity returns null.
        return preferenceScreen.findPreference(key);
    }

    /** Told after a preference in {@code screen} was clicked (and has acted). */
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle container = new Bundle();
        preferenceScreen.dispatchSaveInstanceState(container);
        outState.putBundle(PREFERENCES_STATE, container);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        Bundle container = state.getBundle(PREFERENCES_STATE);
        if (container != null) {
            preferenceScreen.dispatchRestoreInstanceState(container);
        }
    }

    @Override
    protected void onDestroy() {
        preferenceScreen.dispatchDetach();
        super.onDestroy();
    }

    /** Builds the tree: short tags are classes of this package; an intent tag sets its preference's intent. */
    private Preference inflate(int xmlRes) {
        XmlResourceParser parser = getResources().getXml(xmlRes);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        Deque<Preference> open = new ArrayDeque<Preference>();
        Preference root = null;
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("intent".equals(name)) {
                        // Only targetPackage and targetClass are read, where Android's preference
                        // inflater also reads the action, data, categories and extras of an intent
                        // tag.
                        open.peek().intent = new android.content.Intent().setClassName(
                                attrs.getAttributeValue(ANDROID_NS, "targetPackage"),
                                attrs.getAttributeValue(ANDROID_NS, "targetClass"));
                        open.push(open.peek());
                        continue;
                    }
                    String className = name.indexOf('.') < 0 ? "org.holoeverywhere.preference." + name : name;
                    Preference preference = (Preference) Class.forName(className, true, getClassLoader())
                            .getConstructor(Context.class, AttributeSet.class).newInstance(this, attrs);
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
            throw new InflateException(parser.getPositionDescription() + ": " + e, e);
        } finally {
            parser.close();
        }
        return root;
    }
}
