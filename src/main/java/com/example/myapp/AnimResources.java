/*
 * Each field copies its R.anim id when the class is first used; the fields are static but not
 * final, so an assignment at run time changes the animation for every later reader.
 */
package com.example.myapp;

/**
 * Fragment transition animations that NavigationManager passes to setCustomAnimations.
 */
public abstract class AnimResources {
    public static int detailExit = R.anim.detail_exit;
    public static int galleryEnter = R.anim.gallery_enter;
    /**
     * The Pop ids fit the pop slots of setCustomAnimations, which play when that transaction is
     * popped off the back stack.
     */
    public static int galleryPopEnter = R.anim.gallery_pop_enter;
    public static int galleryPopExit = R.anim.gallery_pop_exit;
    public static int mainEnter = R.anim.main_enter;
    public static int mainExit = R.anim.main_exit;
    public static int overlayEnter = R.anim.overlay_enter;
    public static int overlayExit = R.anim.overlay_exit;
    public static int setupEnter = R.anim.setup_enter;
    public static int setupExit = R.anim.setup_exit;
    public static int setupPopEnter = R.anim.setup_pop_enter;
    public static int setupPopExit = R.anim.setup_pop_exit;
}
