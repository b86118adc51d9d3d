// Stand-in for the GlideSlider library's SliderLayout: a ViewPager filling this layout that shows
// the added slides, with a page transformer, an "n / m" indicator at the bottom centre, an
// animation run when a slide shows, and auto-cycling to the next slide every duration ms.
package com.glide.slider.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.animations.DescriptionAnimation;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends RelativeLayout {

    /**
     * This stub offers only Default and Accordion, while the library's Transformer enum has many
     * more effects. Here any value but Accordion leaves the pager with no transformer.
     */
    public enum Transformer { Default, Accordion }

    public enum PresetIndicators { Center_Bottom }

    private final List<BaseSliderView> sliders = new ArrayList<>();
    private final SparseArray<View> shownViews = new SparseArray<>();
    private final ViewPager pager;
    private final TextView indicator;
    private final SliderAdapter adapter = new SliderAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DescriptionAnimation customAnimation;
    private long duration = 4000;
    private boolean cycling;

    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getCount();
            // This stub's adapter is finite, so after the last slide the cycle jumps back to the
            // first (with 3 slides, from 2 to (2 + 1) % 3 = 0). The library's adapter repeats
            // endlessly, so it keeps scrolling forward.
            if (count > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setShadowLayer(2f, 0f, 0f, Color.BLACK);
        indicator.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = Math.round(6 * context.getResources().getDisplayMetrics().density);
        addView(indicator, lp);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (customAnimation != null) customAnimation.onSlideShown(shownViews.get(position));
            }
        });
    }

    public void setPresetTransformer(Transformer transformer) {
        pager.setPageTransformer(false, transformer == Transformer.Accordion ? new AccordionTransformer() : null);
    }

    /**
     * The argument is ignored and a white "n / m" text counter is shown. The library instead
     * places its dot indicator at the chosen preset position, and it has several such presets.
     */
    public void setPresetIndicator(PresetIndicators presetIndicator) {
        // Center_Bottom is the only preset: the indicator is already placed at the bottom centre.
        indicator.setVisibility(View.VISIBLE);
        updateIndicator();
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        this.customAnimation = animation;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        if (cycling) startAutoCycle();
    }

    public void startAutoCycle() {
        handler.removeCallbacks(nextSlide);
        cycling = true;
        handler.postDelayed(nextSlide, duration);
    }

    public void stopAutoCycle() {
        cycling = false;
        handler.removeCallbacks(nextSlide);
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        sliders.add(slider);
        adapter.notifyDataSetChanged();
        updateIndicator();
    }

    public void removeAllSliders() {
        sliders.clear();
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        updateIndicator();
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextSlide);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) startAutoCycle();
    }

    private void updateIndicator() {
        int count = sliders.size();
        indicator.setText(count == 0 ? "" : (pager.getCurrentItem() + 1) + " / " + count);
    }

    private class SliderAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return sliders.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = sliders.get(position).getView();
            container.addView(view);
            shownViews.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            if (shownViews.get(position) == object) shownViews.remove(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Slides are rebuilt after every change, so removed ones never linger.
            return POSITION_NONE;
        }
    }

    /** Folds pages like an accordion: each page is squeezed in X towards its outer edge. */
    private static class AccordionTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            if (position <= -1f || position >= 1f) {
                page.setScaleX(1f);
                return;
            }
            page.setPivotX(position < 0 ? 0f : page.getWidth());
            page.setScaleX(position < 0 ? 1f + position : 1f - position);
        }
    }
}
