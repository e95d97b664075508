package ru.oblelix.android.views.sliding;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the sliding menu library's activity, which no registry here serves: a support
 * FragmentActivity whose window holds a SlidingMenu, the content view above and the behind view
 * (the menu) under it.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    /**
     * The layout becomes the content, which lies above the menu.
     */
    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    /**
     * The layout becomes the menu, which lies behind the content.
     */
    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
}
