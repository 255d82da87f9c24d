package ru.pelraro.view.slide;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A stack of pages: page 0 lies on top. Sliding forward moves the top page aside to the right,
 * leaving a strip of it visible; sliding back returns it.
 */
public class SlideStackView extends ViewGroup {

    public interface SlidePageChangeListener {

        /** @param position the page being moved (offset 0 = in place, towards 1 = aside) */
        void onPageScrolled(int position, float positionOffset);

        /** @param page the page that became current */
        void onPageSelected(int page);
    }

    private static final int STRIP_DP = 64;
    private static final long SLIDE_MILLIS = 250;
    private static final long FRAME_MILLIS = 16;

    private final int stripWidth;
    private SlideStackAdapter adapter;
    private SlidePageChangeListener listener;
    private int currentPage;
    /** How far the stack is slid: page p lies aside by min(1, max(0, offset - p)). */
    private float offset;
    private Runnable animation;

    public SlideStackView(Context context) {
        this(context, null);
    }

    public SlideStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stripWidth = Math.round(STRIP_DP * getResources().getDisplayMetrics().density);
    }

    /** Adds the adapter's pages; their views become children as the fragment manager creates them. */
    public void setAdapter(SlideStackAdapter adapter) {
        this.adapter = adapter;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            adapter.instantiateItem(this, i);
        }
    }

    public void setOnPageChangeListener(SlidePageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void slideForward(boolean animate) {
        if (adapter != null && currentPage < adapter.getCount() - 1) {
            slideTo(currentPage + 1, animate);
        }
    }

    public void slideBack(boolean animate) {
        if (currentPage > 0) {
            slideTo(currentPage - 1, animate);
        }
    }

    private void slideTo(final int page, boolean animate) {
        currentPage = page;
        removeCallbacks(animation);
        if (listener != null) {
            listener.onPageSelected(page);
        }
        if (!animate) {
            setOffset(page);
            return;
        }
        final float from = offset;
        final long start = SystemClock.uptimeMillis();
        animation = new Runnable() {
            @Override
            public void run() {
                float done = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) SLIDE_MILLIS);
                setOffset(from + (page - from) * done);
                if (done < 1f) {
                    postDelayed(this, FRAME_MILLIS);
                }
            }
        };
        animation.run();
    }

    private void setOffset(float value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int page = pageOf(child);
            child.offsetLeftAndRight(leftOf(page) - child.getLeft());
            showIfUncovered(child, page);
        }
        invalidate();
        if (listener != null) {
            int position = (int) offset;
            listener.onPageScrolled(position, offset - position);
        }
    }

    /** A page under another one is hidden while the page above lies in place. */
    private void showIfUncovered(View child, int page) {
        child.setVisibility(page <= 0 || offset > page - 1 ? VISIBLE : INVISIBLE);
    }

    private int leftOf(int page) {
        float aside = page < 0 ? 0 : Math.max(0f, Math.min(1f, offset - page));
        return Math.round(aside * (getWidth() - stripWidth));
    }

    private int pageOf(View child) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.isViewFromObject(child, adapter.instantiateItem(this, i))) {
                return i;
            }
        }
        return -1;
    }

    /** Keeps lower pages first, so page 0 is drawn on top and gets touches first. */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        int page = pageOf(child);
        if (page >= 0) {
            index = 0;
            while (index < getChildCount() && pageOf(getChildAt(index)) > page) {
                index++;
            }
        }
        showIfUncovered(child, page);
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Lower pages leave room for the strip of the page moved aside above them.
            int pageWidth = pageOf(child) > 0 ? Math.max(0, width - stripWidth) : width;
            child.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = leftOf(pageOf(child));
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
