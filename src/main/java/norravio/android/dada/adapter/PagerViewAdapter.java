/*
 * Supplies a ViewPager with a list of prebuilt views, and each view also serves as its own page
 * key.
 */
package norravio.android.dada.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagerViewAdapter extends PagerAdapter {
    private List<View> pages = new ArrayList<>();

    /**
     * Copies the given views into the internal list, replacing any earlier pages, and returns this
     * for chaining; an attached pager sees the change once notifyDataSetChanged is called.
     */
    public PagerViewAdapter setPages(List<View> pages) {
        this.pages.clear();
        this.pages.addAll(pages);
        return this;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View v = pages.get(position);
        view.addView(v);
        return v;
    }

    /**
     * Removing the view lets the same instance be added again later, because a view can have only
     * one parent.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
