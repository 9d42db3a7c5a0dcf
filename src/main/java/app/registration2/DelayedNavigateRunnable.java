/*
 * Runnable posted with a delay by ButtonClickListener; when it runs, it asks the listener's
 * fragment to navigate back, but only while the main activity is running.
 */
package app.registration2;

import com.example.myapp.MainActivity;

class DelayedNavigateRunnable implements Runnable {

    final ButtonClickListener buttonListener;

    DelayedNavigateRunnable(ButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void run() {
        if (MainActivity.getInstance().isRunning()) {
            buttonListener.fragment.navigateBackAfterDelay();
        }
    }
}
