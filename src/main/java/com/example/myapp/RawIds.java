package com.example.myapp;

/**
 * Raw resources (Lottie animations) read by name.
 */
public abstract class RawIds {
    public static int loadingAnimation = R.raw.loading_animation;
}
