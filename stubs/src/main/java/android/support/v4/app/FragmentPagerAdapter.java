/*
 * Stand-in for the Android support library's FragmentPagerAdapter: a page is its fragment, put
 * into the pager through the given FragmentManager; observers hear of data changes.
 */
package android.support.v4.app;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    private final DataSetObservable observable = new DataSetObservable();

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /** Shows the page at position in the container, in place of the page it held. */
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        // Replaces at once; the library attaches pages, committing in finishUpdate.
        fragmentManager.beginTransaction().replace(container.getId(), fragment).commit();
        return fragment;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
