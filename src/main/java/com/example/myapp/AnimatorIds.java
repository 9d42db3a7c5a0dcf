package com.example.myapp;

/**
 * Animation resources that BaseFragment.onCreateAnimation compares with the transit animation it
 * is given (tween animations in res/anim).
 */
public abstract class AnimatorIds {
    public static int fade_in = R.anim.fade_in;
    public static int slide_in = R.anim.slide_in;
    public static int slide_out = R.anim.slide_out;
}
