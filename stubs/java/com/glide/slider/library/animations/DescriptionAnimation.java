// Stand-in for the GlideSlider library's animations.DescriptionAnimation: when a slide comes on
// screen its description text fades in.
package com.glide.slider.library.animations;

import android.view.View;

import com.glide.slider.library.slidertypes.BaseSliderView;

public class DescriptionAnimation {

    public void onSlideShown(View slideView) {
        if (slideView == null) return;
        View description = slideView.findViewWithTag(BaseSliderView.DESCRIPTION_TAG);
        if (description == null || description.getVisibility() != View.VISIBLE) return;
        description.setAlpha(0f);
        description.animate().alpha(1f).setDuration(400).start();
    }
}
