package me.welretor.ui;

/** An activity with a view pager that a micro app's screen replaces. */
public interface ViewPagerCallbacks {
    void hideViewPager();
}
