/*
 * Gives the slide stack two pages, the mail list at position 0 and the folder menu at any other
 * position. A new fragment is created on each getItem call.
 */
package ru.pelraro.fragments.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.pelraro.fragments.mailbox.FolderMenuFragment;
import ru.pelraro.fragments.mailbox.MailListFragment;
import ru.pelraro.view.slide.SlideStackAdapter;

public class SlidePagerAdapter extends SlideStackAdapter {

    public SlidePagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    protected Fragment getItem(int position) {
        return position == 0 ? new MailListFragment() : new FolderMenuFragment();
    }
}
