/*
 * Declares accessors for a session's crash files. The controller's no-op implementation returns
 * null from each.
 */
package app.crashlytics;

import app.model.CrashReport;

import java.io.File;

/** Provides access to session files. */
public interface SessionFileProvider {

  File getMetadataFile();

  CrashReport.ExitInfo getEventsDataFile();

  File getBinaryImagesFile();

  File getAppFile();

  File getDeviceFile();

  File getOsFile();

  File getUserFile();
}
