// Stand-in for com.wt.weiutils.pickerview.view.OptionsPickerView (weiutils cascading option picker), written from its callers.
// A bottom dialog with up to three cascading NumberPickers and cancel/confirm; views built in code.
package com.wt.weiutils.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.wt.weiutils.pickerview.interfaces.IPickerViewData;
import com.wt.weiutils.pickerview.listener.OnOptionsSelectListener;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final NumberPicker[] pickers = new NumberPicker[3];
    private List<T> level1 = Collections.emptyList();
    private List<List<T>> level2;
    private List<List<List<T>>> level3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title,
                             int dividerColor, int textColor, int textSizeSp) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onOptionsSelect(value(0), value(1), value(2), v);
        });
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(sure);
        box.addView(bar);

        View line = new View(context);
        line.setBackgroundColor(dividerColor);
        box.addView(line, new LinearLayout.LayoutParams(-1, Math.max(1, (int) density)));
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            NumberPicker p = new NumberPicker(context);
            p.setTextColor(textColor);
            p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                    context.getResources().getDisplayMetrics()));
            p.setWrapSelectorWheel(false);
            p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            final int level = i;
            p.setOnValueChangedListener((picker, o, n) -> refresh(level + 1));
            pickers[i] = p;
            row.addView(p, new LinearLayout.LayoutParams(0, -2, 1));
        }
        box.addView(row);
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The three levels: items, items under each level-1 item, items under each level-2 item. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        level1 = options1 != null ? options1 : Collections.emptyList();
        level2 = options2;
        level3 = options3;
        refresh(0);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Refills the pickers from the given level down, after the level above changed. */
    private void refresh(int from) {
        for (int level = from; level < 3; level++) {
            List<T> items = items(level);
            NumberPicker p = pickers[level];
            String[] texts = new String[Math.max(1, items.size())];
            texts[0] = "";
            for (int i = 0; i < items.size(); i++) texts[i] = text(items.get(i));
            p.setDisplayedValues(null);
            p.setMinValue(0);
            p.setMaxValue(texts.length - 1);
            p.setDisplayedValues(texts);
            p.setValue(0);
            p.setVisibility(level == 0 || !items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private List<T> items(int level) {
        List<T> items = null;
        if (level == 0) items = level1;
        else if (level == 1) items = get(level2, value(0));
        else items = get(get(level3, value(0)), value(1));
        return items != null ? items : Collections.emptyList();
    }

    private static <E> E get(List<E> list, int i) {
        return list != null && i >= 0 && i < list.size() ? list.get(i) : null;
    }

    private int value(int level) {
        return pickers[level].getValue();
    }

    private static String text(Object item) {
        return item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
    }
}
