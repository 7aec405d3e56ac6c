// Stand-in for com.wt.weiutils.banner.CustomBanner (a weiutils image banner), written from its callers; body in BannerBase.
package com.wt.weiutils.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import java.util.List;

public class CustomBanner extends BannerBase {
    private OnPageClickListener listener;

    public enum IndicatorStyle { NONE, NUMBER, ORDINARY }

    public enum IndicatorGravity { CENTER, RIGHT }

    public interface OnPageClickListener {
        void onPageClick(int position, String url);
    }

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One centre-cropped image page per URL. */
    public static void setPageString(CustomBanner banner, List<String> urls, Context context) {
        banner.showPages(urls, context, ImageView.ScaleType.CENTER_CROP);
    }

    /** One whole-image (fit) page per URL, for product galleries. */
    public static void setPageString1(CustomBanner banner, List<String> urls, Context context) {
        banner.showPages(urls, context, ImageView.ScaleType.FIT_CENTER);
    }

    public void setIndicatorStyle(IndicatorStyle style) {
        applyStyle(style == IndicatorStyle.NUMBER ? STYLE_NUMBER : style == IndicatorStyle.ORDINARY ? STYLE_DOTS : STYLE_NONE);
    }

    public void setIndicatorGravity(IndicatorGravity gravity) {
        applyGravity(gravity == IndicatorGravity.RIGHT ? Gravity.END : Gravity.CENTER_HORIZONTAL);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPageClick(int position, String url) {
        if (listener != null) listener.onPageClick(position, url);
    }
}
