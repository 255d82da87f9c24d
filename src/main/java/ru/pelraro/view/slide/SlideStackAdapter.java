package ru.pelraro.view.slide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/** Pages of a {@link SlideStackView}: fragments found again by tag after the activity was recreated. */
public abstract class SlideStackAdapter {

    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment> pages = new SparseArray<Fragment>();

    protected SlideStackAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract int getCount();

    /** Creates the fragment of a page that the fragment manager does not hold yet. */
    protected abstract Fragment getItem(int position);

    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = pages.get(position);
        if (fragment == null) {
            String tag = "slide:" + container.getId() + ":" + position;
            fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = getItem(position);
                fragmentManager.beginTransaction().add(container.getId(), fragment, tag).commit();
            }
            pages.put(position, fragment);
        }
        return fragment;
    }

    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
