// Stand-in for HoloEverywhere 2.x org.holoeverywhere.app.DialogFragment, over support-v4's DialogFragment.
package org.holoeverywhere.app;

import android.support.v4.app.FragmentManager;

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

    /** Like show(), but commits even after the host saved its state. */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
