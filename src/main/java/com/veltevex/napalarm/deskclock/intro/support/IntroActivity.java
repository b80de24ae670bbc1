/*
 * Runs a paged intro built from fragments that a subclass adds in addIntroPages, each with its own
 * background colour. While the user scrolls, the background blends from one page colour to the
 * next. The pager forwards scroll, selection and transform events to pages that implement
 * CustomAnimationPageTransformerDelegate. updateControls swaps Next for Done on the last page,
 * shows Skip and the indicator according to the flags, and marks the current indicator dot.
 */
package com.veltevex.napalarm.deskclock.intro.support;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltevex.napalarm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of an intro on their own colours, with skip, next and done buttons and a page indicator.
 */
public abstract class IntroActivity extends AppCompatActivity {
    /**
     * Kept index-aligned with colors by addPage; the adapter serves these same instances.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    private ViewPager pager;
    private Button skipButton;
    private Button nextButton;
    private Button doneButton;
    private LinearLayout indicator;
    /**
     * Read by updateControls: set them in addIntroPages so the first call sees them, otherwise
     * they apply from the next page change.
     */
    private boolean skipShown;
    private boolean indicatorShown;
    /**
     * Read only when the dots are built in onCreate, so it must be set in addIntroPages to take
     * effect.
     */
    private int indicatorColor = Color.WHITE;

    public abstract void addIntroPages();

    public abstract void onSkip();

    public abstract void onFinish();

    public abstract void onPageChanged(int pos);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_layout);
        pager = findViewById(R.id.intro_pager);
        skipButton = findViewById(R.id.intro_skip);
        nextButton = findViewById(R.id.intro_next);
        doneButton = findViewById(R.id.intro_done);
        indicator = findViewById(R.id.intro_indicator);

        // Must run before the adapter, the dots and the first background are set up, since all of
        // them read pages and colors.
        addIntroPages();

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Finds the fragment whose view is being moved; pages without the delegate are
                // left alone.
                for (Fragment fragment : pages) {
                    if (fragment.getView() == page && fragment instanceof CustomAnimationPageTransformerDelegate) {
                        ((CustomAnimationPageTransformerDelegate) fragment).transformPage(page, position);
                    }
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Clamped so the last page blends with itself: with 3 pages at position 2, next is
                // 2, not 3.
                final int next = Math.min(position + 1, pages.size() - 1);
                // At positionOffset 0.5 the background is halfway between this page's colour and
                // the next.
                pager.setBackgroundColor((Integer) argbEvaluator.evaluate(positionOffset,
                        colors.get(position), colors.get(next)));
                final Fragment page = pages.get(position);
                if (page instanceof CustomAnimationPageTransformerDelegate) {
                    ((CustomAnimationPageTransformerDelegate) page).onPageScrolled(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateControls();
                final Fragment page = pages.get(position);
                if (page instanceof CustomAnimationPageTransformerDelegate) {
                    ((CustomAnimationPageTransformerDelegate) page).onPageSelected();
                }
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkip();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager stops at its last item; on the last page this button is gone anyway.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();
            }
        });

        // One dot per page, as wide as its gap on both sides together.
        for (int i = 0; i < pages.size(); i++) {
            final View dot = new View(this);
            final int size = getResources().getDimensionPixelSize(R.dimen.intro_indicator_size);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setBackgroundColor(indicatorColor);
            indicator.addView(dot, params);
        }
        // With no pages the background is colour 0.
        pager.setBackgroundColor(colors.isEmpty() ? 0 : colors.get(0));
        updateControls();
    }

    /** Adds a page shown on {@code color}. */
    public void addPage(Fragment fragment, int color) {
        pages.add(fragment);
        colors.add(color);
    }

    public void showSkipButton(boolean show) {
        skipShown = show;
    }

    public void showIndicator(boolean show) {
        indicatorShown = show;
    }

    public void setSkipButtonColor(int color) {
        skipButton.setTextColor(color);
    }

    public void setNextButtonColor(int color) {
        nextButton.setTextColor(color);
    }

    public void setDoneButtonColor(int color) {
        doneButton.setTextColor(color);
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
    }

    /** The page that asked gets the answer: pages ask through this activity. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Goes to whatever page is current when the result arrives.
        pages.get(pager.getCurrentItem()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void updateControls() {
        final int current = pager.getCurrentItem();
        // Also true when there are no pages (current 0 equals -1? no), so with pages empty last is
        // false.
        final boolean last = current == pages.size() - 1;
        skipButton.setVisibility(skipShown && !last ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
        indicator.setVisibility(indicatorShown ? View.VISIBLE : View.INVISIBLE);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // The current dot is fully opaque and the others are dimmed to 40%.
            indicator.getChildAt(i).setAlpha(i == current ? 1f : 0.4f);
        }
    }
}
