/*
 * Stand-in for the Android support library's ViewPager: a plain ViewGroup that shows one page of
 * its adapter at a time; a horizontal fling or setCurrentItem moves to another page, the listener
 * hears of it and the transformer places the page. Only the members the app calls, and
 * setCurrentItem to page.
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private FragmentPagerAdapter adapter;
    private OnPageChangeListener listener;
    private PageTransformer transformer;
    private int current;

    private final GestureDetector flings = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                return false;
            }
            setCurrentItem(velocityX < 0 ? current + 1 : current - 1);
            return true;
        }
    });

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * reverseDrawingOrder is ignored in this stub, whereas the library uses it to reverse the
     * drawing order of the pages.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.transformer = transformer;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (current >= ViewPager.this.adapter.getCount()) {
                    setCurrentItem(ViewPager.this.adapter.getCount() - 1);
                }
            }
        });
        if (adapter.getCount() > 0) {
            adapter.instantiateItem(this, 0);
        }
    }

    public int getCurrentItem() {
        return current;
    }

    /** Shows the page at item, if the adapter has it, and tells the listener. */
    public void setCurrentItem(int item) {
        // The library clamps an out-of-range item to the first or last page; this stub ignores it
        // and changes nothing.
        if (adapter == null || item < 0 || item >= adapter.getCount() || item == current) {
            return;
        }
        current = item;
        adapter.instantiateItem(this, item);
        if (listener != null) {
            listener.onPageSelected(item);
        }
    }

    @Override
    public void onViewAdded(View page) {
        super.onViewAdded(page);
        if (transformer != null) {
            // The library calls the transformer on every scroll step with each page's offset, and
            // calls onPageScrolled and onPageScrollStateChanged; here the position is always 0 and
            // those two listener methods are never called.
            transformer.transformPage(page, 0f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return flings.onTouchEvent(ev) && ev.getAction() != MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return flings.onTouchEvent(ev);
    }
}
