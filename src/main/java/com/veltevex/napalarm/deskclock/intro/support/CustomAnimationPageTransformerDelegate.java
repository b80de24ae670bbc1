package com.veltevex.napalarm.deskclock.intro.support;

import android.view.View;

/**
 * An intro page that animates itself as the pager moves.
 */
public interface CustomAnimationPageTransformerDelegate {
    /** The pager scrolled; {@code fraction} is the offset from the current page, 0 to 1. */
    void onPageScrolled(float fraction);

    /** This page became the current one. */
    void onPageSelected();

    /** {@code position} is the page's place from the centre: 0 shown, -1 left, 1 right. */
    void transformPage(View page, float position);
}
