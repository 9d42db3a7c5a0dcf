package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.example.myapp.UserInterface.StartView.InitialAppStartFragment;

import org.junit.Test;

/**
 * Start screen, registration and log-in (jobs.md §3 jobs 1-6 and 34), each through the page or
 * DataService call the app makes, against the backend replacement.
 */
public class StartTest extends AppTestBase {

    // ------------------------------------------------------------------ jobs

    /** Job 1: a first start without an account ends on the start screen. */
    @Test
    public void firstStartShowsTheStartScreen() throws Exception {
        Activity activity = launch();

        assertEquals(MainActivity.class, activity.getClass());
        waitForPage(InitialAppStartFragment.class);
    }

    // ------------------------------------------------------------------ helpers

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T waitForPage(Class<T> type) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        assertTrue(type.getSimpleName() + " not shown", waitFor(() -> {
            if (MainActivity.getInstance() == null) {
                return false;
            }
            for (Fragment f : MainActivity.getInstance().getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        }, 20));
        return (T) found[0];
    }
}
