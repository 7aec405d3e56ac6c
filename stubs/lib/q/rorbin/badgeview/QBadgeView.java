// Stand-in for q.rorbin.badgeview.QBadgeView (BadgeView library), written from its callers.
// bindTarget puts the target and this view into a FrameLayout in the target's place; this view then
// draws a count bubble over the target at the badge gravity, shifted by the offsets. It asks for no room
// of its own, so the container keeps the target's size.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {
    private final Paint bubble = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float offsetX, offsetY;
    private int gravity = Gravity.END | Gravity.TOP;
    private int number;

    public QBadgeView(Context context) {
        super(context);
        bubble.setColor(Color.RED);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The FrameLayout that takes the target's place in its parent. */
    private static class Container extends FrameLayout {
        Container(Context context) {
            super(context);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    @Override
    public Badge bindTarget(View target) {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (!(target.getParent() instanceof ViewGroup)) return this;
        ViewGroup parent = (ViewGroup) target.getParent();
        Container box;
        if (parent instanceof Container) {
            box = (Container) parent;
            for (int i = box.getChildCount() - 1; i >= 0; i--) {
                if (box.getChildAt(i) instanceof QBadgeView) box.removeViewAt(i);
            }
        } else {
            box = new Container(getContext());
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(box, index, lp);
            box.addView(target, new FrameLayout.LayoutParams(-1, -1));
        }
        box.addView(this, new FrameLayout.LayoutParams(-1, -1));
        return this;
    }

    @Override
    public Badge setGravityOffset(float x, float y, boolean isDpValue) {
        float scale = isDpValue ? getResources().getDisplayMetrics().density : 1;
        offsetX = x * scale;
        offsetY = y * scale;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        text.setTextSize(isSpValue ? size * getResources().getDisplayMetrics().scaledDensity : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        bubble.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        text.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        setVisibility(number == 0 ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (number == 0) return;
        // A negative number is drawn here as its digits in a full-size bubble, such as "-1"; the
        // BadgeView library instead shows a small dot with no text for any negative number.
        String label = number > 99 ? "99+" : String.valueOf(number);
        float h = text.getTextSize() * 1.4f;
        float w = Math.max(h, text.measureText(label) + h / 2);
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        float cx = horizontal == Gravity.LEFT ? offsetX + w / 2
                : horizontal == Gravity.RIGHT ? getWidth() - offsetX - w / 2 : getWidth() / 2f;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        float cy = vertical == Gravity.TOP ? offsetY + h / 2
                : vertical == Gravity.BOTTOM ? getHeight() - offsetY - h / 2 : getHeight() / 2f;
        canvas.drawRoundRect(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2, h / 2, h / 2, bubble);
        canvas.drawText(label, cx, cy - (text.descent() + text.ascent()) / 2, text);
    }
}
