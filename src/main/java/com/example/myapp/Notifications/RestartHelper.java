/*
 * Restarts the app when its broadcast arrives by launching a chooser over activities that handle a
 * fixed restart action with the type application/restart.
 */
package com.example.myapp.Notifications;

import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.myapp.MyApplication;

public class RestartHelper extends BroadcastReceiver //used to restart the app
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            Intent restartIntent = new Intent("sample.restart.launcher");
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            restartIntent.setType("application/restart");
            // Both the inner and the chooser intent get FLAG_ACTIVITY_NEW_TASK because the start
            // comes from the application context, not an activity; any failure is only printed.
            final Intent newIntent = Intent.createChooser(restartIntent, "");
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getInstance().startActivity(newIntent);
            Logger.log("RestartHelper", "onReceive. starting MainActivity..");
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
