package ru.pelraro.fragments.mailbox;

import org.holoeverywhere.app.Fragment;

/**
 * A fragment on the top page of the slide stack, told when the page starts to slide aside.
 */
public abstract class MailsAbstractFragment extends Fragment {

    public abstract void onSlideStarted();
}
