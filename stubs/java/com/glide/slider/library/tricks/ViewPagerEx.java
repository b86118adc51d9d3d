// Stand-in for the GlideSlider library's tricks.ViewPagerEx: only its page change listener
// interface is used. It extends androidx ViewPager's listener, so SliderLayout hands it to its
// ViewPager directly and the ViewPager's events reach it unchanged.
package com.glide.slider.library.tricks;

import androidx.viewpager.widget.ViewPager;

public final class ViewPagerEx {

    private ViewPagerEx() {
    }

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
