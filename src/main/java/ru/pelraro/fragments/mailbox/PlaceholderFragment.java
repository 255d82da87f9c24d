/*
 * Shows only the read_placeholder layout, inflated without attaching it to the container. It uses
 * the support-library Fragment, unlike the holoeverywhere fragments beside it.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

public class PlaceholderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_placeholder, container, false);
    }
}
