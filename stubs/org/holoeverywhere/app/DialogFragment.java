// Stand-in for HoloEverywhere 2.x org.holoeverywhere.app.DialogFragment (not served by any
// registry), written from the callers in this tree over support-v4's DialogFragment.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/** A support dialog fragment hosted by a holo Activity and showing a holo Dialog. */
public class DialogFragment extends android.support.v4.app.DialogFragment {

    @Override
    public final void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        onAttach((Activity) activity);
    }

    public void onAttach(Activity activity) {
    }

    public Activity getSupportActivity() {
        return (Activity) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme());
    }

    /** Like show(), but commits even after the host saved its state; returns the commit id. */
    public int showAllowingStateLoss(FragmentManager manager, String tag) {
        return manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
