package com.valtavia.wxl.oneusemall.base;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * ProBaseAdapter whose rows also hand their buttons' taps to one shared click listener, which
 * tells rows apart by the views' ids and tags.
 */
public abstract class BaseAdapter<T> extends ProBaseAdapter<T> {

    protected View.OnClickListener click;

    public BaseAdapter(Context context, ArrayList<T> list, View.OnClickListener click) {
        super(context, list);
        this.click = click;
    }
}
