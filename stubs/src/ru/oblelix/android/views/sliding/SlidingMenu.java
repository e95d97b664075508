package ru.oblelix.android.views.sliding;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the sliding menu library's view, which no registry here serves. The menu lies
 * behind the content, as wide as the content leaves free when shown: then the content is slid
 * right so that behindOffset px of it stay in view. Both stay attached while hidden. A swipe right
 * opens the menu and a swipe left closes it, as the touch modes allow: margin (from the left edge,
 * or on the content still in view), fullscreen (anywhere) or none. There is no animation, so the
 * fade, which only shows while sliding, is kept but never drawn.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private final int margin;

    private int behindOffset;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;
    private float fadeDegree;
    private boolean fadeEnabled;
    private boolean showing;
    private float downX;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind);
        addView(above);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = (int) (48 * getResources().getDisplayMetrics().density);
    }

    void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        requestLayout();
        place();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setTouchModeBehind(int touchModeBehind) {
        this.touchModeBehind = touchModeBehind;
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void showContent() {
        showing = false;
        place();
    }

    public void toggle() {
        showing = !showing;
        place();
    }

    private void place() {
        above.setTranslationX(showing ? getWidth() - behindOffset : 0);
    }

    /**
     * The menu is as wide as the part that the content leaves free.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - behindOffset), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swiped(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        swiped(event);
        return true;
    }

    /**
     * Toggles the menu once a swipe that the touch mode allows has gone past the touch slop.
     */
    private boolean swiped(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return false;
        }
        float dx = event.getX() - downX;
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || Math.abs(dx) < touchSlop || (dx > 0) == showing) {
            return false;
        }
        int mode = showing ? touchModeBehind : touchModeAbove;
        boolean inMargin = showing ? downX >= getWidth() - behindOffset : downX <= margin;
        if (mode == TOUCHMODE_NONE || (mode == TOUCHMODE_MARGIN && !inMargin)) {
            return false;
        }
        toggle();
        return true;
    }
}
