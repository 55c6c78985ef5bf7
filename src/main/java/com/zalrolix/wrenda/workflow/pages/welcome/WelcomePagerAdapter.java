/*
 * Builds one inflated view per pager position and maps that position back to a real page. Each
 * view gets its image through the shared ImageLoader and its text, and a tap goes to the
 * fragment's dialog. Each view is its own key: it is added on instantiate and removed on destroy.
 */
package com.zalrolix.wrenda.workflow.pages.welcome;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrolix.wrenda.info.WelcomePage;
import com.zalrolix.wrenda.workflow.pages.home.HomeFragment;
import com.zalrolix.wrendaes.R;

import java.util.List;

/**
 * The welcome pages, repeated LOOPS times when there are several so the pager can start in the
 * middle and be swiped both ways. Tapping a page opens the welcome info link (HomeFragment.showDialog).
 */
public class WelcomePagerAdapter extends PagerAdapter {
    private static final int LOOPS = 1000;
    private final HomeFragment fragment;
    private final List<WelcomePage> pages;

    public WelcomePagerAdapter(HomeFragment fragment, List<WelcomePage> pages) {
        this.fragment = fragment;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // Three pages give 3000 positions. A single page gives 1, so it doesn't repeat, and an
        // empty list gives 0, which keeps instantiateItem's modulo from running on zero.
        return pages.size() > 1 ? pages.size() * LOOPS : pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With three pages, position 3001 maps to 3001 % 3, which is page 1.
        WelcomePage page = pages.get(position % pages.size());
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.welcome_page_item, container, false);
        ImageLoader.getInstance().displayImage(page.image, (ImageView) view.findViewById(R.id.welcome_page_image));
        ((TextView) view.findViewById(R.id.welcome_page_text)).setText(page.text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showDialog();
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view returned from instantiateItem is the object compared here.
        return view == object;
    }
}
