/*
 * Backs up and restores one shared-preferences file through Android's key-value backup, logging
 * each lifecycle callback and otherwise deferring to BackupAgentHelper.
 */
package com.example.myapp.Utils;

import app.util.Logger;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class MyBackupAgent extends BackupAgentHelper {

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        Logger.log("MyBackupAgent", "onBackup");
        // The super call dispatches to the helpers registered in onCreate; without it nothing is
        // written.
        super.onBackup(oldState, data, newState);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("MyBackupAgent", "onCreate");

        // This must match the name the app passes when opening those preferences.
        SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(this, "BACKUP_SHARED_PREFS_MAIN_TITLE");
        // The key prefix tags this helper's entities so restore routes them back here; renaming it
        // orphans earlier backups.
        addHelper("BACKUP_SHARED_PREFS_MAIN_TITLE_prefs", prefs);
    }

    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {
        Logger.log("MyBackupAgent", "onFullBackup");
        super.onFullBackup(data);
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        Logger.log("MyBackupAgent", "onRestore");
        // Super hands each restored entity to the helper whose prefix matches.
        super.onRestore(data, appVersionCode, newState);
    }

    @Override
    public void onRestoreFinished() {
        super.onRestoreFinished();
        Logger.log("MyBackupAgent", "onRestoreFinished");
    }
}
