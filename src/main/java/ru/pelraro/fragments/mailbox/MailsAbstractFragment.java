/*
 * Base for the mail fragments that must react when a slide of the menu starts.
 */
package ru.pelraro.fragments.mailbox;

import org.holoeverywhere.app.Fragment;

public abstract class MailsAbstractFragment extends Fragment {

    public abstract void onSlideStarted();
}
