package de.velvetec.flirtwiese;

import app.util.Logger;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Trampoline: forwards every launch to com.example.myapp.MainActivity and closes itself within the
 * same onCreate.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() == null) {
            startActivity(new Intent(this, com.example.myapp.MainActivity.class));
        } else {
            // setClass retargets this activity's own intent, so its action, data and extras reach
            // the main activity unchanged.
            startActivity(getIntent().setClass(this, com.example.myapp.MainActivity.class));
        }
        this.getIntent().addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // Make this delegate Activity untouchable and invisible with a 1x1 pixel content view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Make the window completely transparent. So that way on screen there is no background view
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        // The window is made untouchable and translucent before super.onCreate, ahead of any
        // content view.
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
        setContentView(frameLayout, params);
        // Shrinks the window itself to 1x1 pixels, not only its content.
        getWindow().setLayout(1, 1);

        Logger.log("MainActivity", "onCreate. Facebook delegate Activity started.");

        // The app's main activity has been started, so this delegate is no longer needed.
        finish();
    }
}
