// Part of the stand-in for the weiutils banners (com.wt.weiutils.banner.CustomBanner, CustomBanner1, CustomBanner2):
// the shared body. A ViewPager of ImageViews loaded through Glide, an optional indicator (page number or
// dots) and auto-turning driven by a main-looper Handler. Views built in code.
package com.wt.weiutils.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerBase extends FrameLayout {
    static final int STYLE_NONE = 0, STYLE_NUMBER = 1, STYLE_DOTS = 2;

    private final ViewPager pager;
    private final LinearLayout dots;
    private final TextView number;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> urls = new ArrayList<>();
    private final Runnable turn = this::turnPage;
    private int style = STYLE_DOTS;
    private int dotGap;
    private long interval;
    private boolean turning;

    public BannerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotGap = (int) (8 * density);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(-1, -1));
        dots = new LinearLayout(context);
        number = new TextView(context);
        number.setTextColor(Color.WHITE);
        number.setBackgroundColor(0x66000000);
        int pad = (int) (6 * density);
        number.setPadding(2 * pad, pad / 2, 2 * pad, pad / 2);
        LayoutParams lp = new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.setMargins(pad, pad, pad, pad * 2);
        addView(dots, lp);
        addView(number, new LayoutParams(lp));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    /** Called with the position and URL of a tapped page. */
    protected abstract void onPageClick(int position, String url);

    void showPages(List<String> list, Context context, ImageView.ScaleType scaleType) {
        urls.clear();
        if (list != null) urls.addAll(list);
        Context glide = context != null ? context : getContext();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(scaleType);
                image.setOnClickListener(v -> onPageClick(position, urls.get(position)));
                Glide.with(glide).load(urls.get(position)).into(image);
                container.addView(image, -1, -1);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        updateIndicator();
    }

    void applyStyle(int style) {
        this.style = style;
        updateIndicator();
    }

    void applyGravity(int horizontal) {
        for (View v : new View[]{dots, number}) {
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            lp.gravity = Gravity.BOTTOM | horizontal;
            v.setLayoutParams(lp);
        }
    }

    /** Space between indicator dots, in dp. */
    public void setIndicatorInterval(int dp) {
        dotGap = (int) (dp * getResources().getDisplayMetrics().density);
        updateIndicator();
    }

    public void startTurning(long intervalMs) {
        interval = intervalMs;
        turning = true;
        schedule();
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turn);
    }

    /** Turns auto-turning on (with the last interval) or off. */
    public void isTurning(boolean on) {
        if (on) startTurning(interval);
        else stopTurning();
    }

    private void schedule() {
        handler.removeCallbacks(turn);
        if (turning && interval > 0 && urls.size() > 1) handler.postDelayed(turn, interval);
    }

    private void turnPage() {
        if (urls.size() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size(), true);
        schedule();
    }

    private void updateIndicator() {
        int count = urls.size(), current = pager.getCurrentItem();
        number.setVisibility(style == STYLE_NUMBER && count > 0 ? VISIBLE : GONE);
        number.setText((current + 1) + "/" + count);
        dots.setVisibility(style == STYLE_DOTS && count > 1 ? VISIBLE : GONE);
        dots.removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count && style == STYLE_DOTS; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? Color.WHITE : 0x88FFFFFF);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            if (i > 0) lp.leftMargin = dotGap;
            dots.addView(dot, lp);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
