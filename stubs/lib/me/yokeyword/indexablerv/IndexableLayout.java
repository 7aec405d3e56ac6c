// Stand-in for me.yokeyword.indexablerv.IndexableLayout (IndexableRecyclerView library), written from its callers.
// A RecyclerView listing the adapter's entities sorted and grouped by the first letter of getFieldIndexBy()
// (Chinese text by its pinyin through ICU's Han-Latin transliterator when present, else "#"), with a title
// row per letter, a side bar of the letters that scrolls to its group, and a centred overlay of the letter
// tapped. Views built in code.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class IndexableLayout extends FrameLayout {
    private static final int TITLE = 1, CONTENT = 2;
    private final RecyclerView recycler;
    private final LinearLayout bar;
    private final TextView overlay;
    private final List<Object> rows = new ArrayList<>();   // String = title row, else an entity
    private IndexableAdapter<IndexableEntity> adapter;
    private int compareMode;
    private boolean centerOverlay;
    private final Runnable hideOverlay;

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        recycler = new RecyclerView(context);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        addView(recycler, new LayoutParams(-1, -1));
        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setGravity(Gravity.CENTER);
        addView(bar, new LayoutParams(-2, -1, Gravity.END));
        overlay = new TextView(context);
        overlay.setTextSize(40);
        overlay.setTextColor(Color.WHITE);
        overlay.setBackgroundColor(0x99000000);
        overlay.setGravity(Gravity.CENTER);
        overlay.setVisibility(GONE);
        hideOverlay = () -> overlay.setVisibility(GONE);
        int size = (int) (80 * density);
        addView(overlay, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recycler.setLayoutManager(layoutManager);
    }

    @SuppressWarnings("unchecked")
    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> indexableAdapter) {
        adapter = (IndexableAdapter<IndexableEntity>) indexableAdapter;
        adapter.setObserver(this::rebuild);
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return rows.get(position) instanceof String ? TITLE : CONTENT;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return viewType == TITLE ? adapter.onCreateTitleViewHolder(parent) : adapter.onCreateContentViewHolder(parent);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Object row = rows.get(position);
                if (row instanceof String) adapter.onBindTitleViewHolder(holder, (String) row);
                else adapter.onBindContentViewHolder(holder, (IndexableEntity) row);
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        rebuild();
    }

    /** Shows the tapped index letter in the middle of the list. */
    public void setOverlayStyle_Center() {
        centerOverlay = true;
    }

    /** 0: entities sorted by their whole index text within a letter; otherwise kept in the given order. */
    public void setCompareMode(int mode) {
        compareMode = mode;
        rebuild();
    }

    private void rebuild() {
        rows.clear();
        bar.removeAllViews();
        if (adapter == null) return;
        List<Object[]> keyed = new ArrayList<>();   // {letter, sort key, entity}
        for (IndexableEntity e : adapter.getItems()) {
            String pinyin = pinyin(e.getFieldIndexBy());
            e.setFieldPinyinIndexBy(pinyin);
            String letter = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
            if (letter.charAt(0) < 'A' || letter.charAt(0) > 'Z') letter = "#";
            keyed.add(new Object[]{letter, compareMode == 0 ? pinyin : "", e});
        }
        Collections.sort(keyed, (a, b) -> {
            int c = letterOrder((String) a[0]) - letterOrder((String) b[0]);
            return c != 0 ? c : ((String) a[1]).compareTo((String) b[1]);
        });
        String last = null;
        for (Object[] k : keyed) {
            if (!k[0].equals(last)) {
                last = (String) k[0];
                addBarLetter(last, rows.size());
                rows.add(last);
            }
            rows.add(k[2]);
        }
        if (recycler.getAdapter() != null) recycler.getAdapter().notifyDataSetChanged();
    }

    private static int letterOrder(String letter) {
        return letter.equals("#") ? 'Z' + 1 : letter.charAt(0);
    }

    private void addBarLetter(String letter, int position) {
        TextView t = new TextView(getContext());
        t.setText(letter);
        t.setTextSize(11);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        t.setPadding(pad, 0, pad, 0);
        t.setOnClickListener(v -> {
            RecyclerView.LayoutManager lm = recycler.getLayoutManager();
            if (lm instanceof LinearLayoutManager) ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
            else recycler.scrollToPosition(position);
            if (centerOverlay) {
                overlay.setText(letter);
                overlay.setVisibility(VISIBLE);
                overlay.removeCallbacks(hideOverlay);
                overlay.postDelayed(hideOverlay, 800);
            }
        });
        bar.addView(t);
    }

    private static String pinyin(String text) {
        if (text == null || text.isEmpty()) return "";
        try {
            return android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(text);
        } catch (Throwable e) {
            // When the ICU transliterator can't be loaded, the text comes back unchanged, so
            // Chinese entries fall under "#". The IndexableRecyclerView library works out pinyin
            // for Chinese text by itself, without relying on ICU.
            return text;
        }
    }
}
