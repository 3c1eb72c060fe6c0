/*
 * A swipeable banner that turns a string-array resource, named by a layout attribute, into one
 * text page per entry in a ViewPager, with a TabLayout linked as its page indicator. The pages are
 * built once during construction from bannerTexts, so changing that list afterwards does not
 * rebuild the pager.
 */
package norravio.android.dada.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.adapter.PagerViewAdapter;

public class GuideBannerView extends FrameLayout {

    /**
     * Filled only from the attribute's array; a view built without attributes, or without that
     * attribute, keeps it empty and gets a pager with no pages.
     */
    public final List<String> bannerTexts = new ArrayList<>();

    public GuideBannerView(Context context) {
        super(context);
        initBanner(context, null);
    }

    public GuideBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBanner(context, attrs);
    }

    public GuideBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBanner(context, attrs);
    }

    private void initBanner(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_guide_view_layout, this, true);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GuideBannerView);
            // Index 0 is the first attribute of the GuideBannerView styleable; -1 means it is not
            // set.
            int arrayResId = typedArray.getResourceId(0, -1);
            if (arrayResId != -1) {
                String[] strArray = getResources().getStringArray(arrayResId);
                if (strArray != null) {
                    bannerTexts.clear();
                    bannerTexts.addAll(Arrays.asList(strArray));
                }
            }
            // The typed array is recycled whether or not the attribute was found.
            typedArray.recycle();
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        List<View> pages = buildPages(context);
        PagerViewAdapter adapter = new PagerViewAdapter().setPages(pages);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 构建一系列需要展示的引导页
     */
    private List<View> buildPages(Context context) {
        List<View> views = new ArrayList<>();
        for (String bannerText : bannerTexts) {
            // Inflated without a parent, so the page is not attached here and the pager adapter
            // owns its placement.
            View view = LayoutInflater.from(context).inflate(R.layout.item_guide_view_layout, null);
            TextView text = view.findViewById(R.id.text);
            text.setText(bannerText);
            views.add(view);
        }
        return views;
    }
}
