// Stand-in for HoloEverywhere 2.x org.holoeverywhere.app.Fragment, over support-v4's Fragment.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

/** Hands its subclasses the holo Activity and the holo LayoutInflater. */
public class Fragment extends android.support.v4.app.Fragment {

    @Override
    public final void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        onAttach((Activity) activity);
    }

    public void onAttach(Activity activity) {
    }

    @Override
    public final View onCreateView(android.view.LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return onCreateView(LayoutInflater.from(inflater.getContext()), container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getActivity());
    }
}
