/*
 * Raises a fragment's root view by one unit of translation Z when a view animation starts and
 * restores the saved Z 100 ms after it ends; the value comes from onAnimationStart, so 0 is
 * restored if start saw no view.
 */
package com.example.myapp.UserInterface.Shared;

import android.view.animation.Animation;

class TranslationZAnimationListener implements Animation.AnimationListener {
  final BaseFragment fragment;
  private float startZ;

  TranslationZAnimationListener(BaseFragment fragment) {
    this.fragment = fragment;
    startZ = 0f;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // restore the original Z shortly after the animation ends
    if (fragment.getView() != null) {
      // Posting lets the restore happen after the end frame.
      fragment.getView().postDelayed(
          () -> {
            if (fragment.getView() != null) {
              fragment.getView().setTranslationZ(startZ);
            }
          },
          100
      );
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
    if (fragment.getView() != null) {
      startZ = fragment.getView().getTranslationZ(); // save existing Z

      fragment.getView().setTranslationZ(startZ + 1); // raise the view while it animates
    }
  }
}
