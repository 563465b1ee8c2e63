/*
 * Application entry point that records itself in a static field and sets up process-wide state
 * once at startup: storage, the selected volume, archive MIME types counted as media, the chooser
 * handler for opening files, vector drawables and the error reporter.
 */
package com.torvazo.fsexplorer;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import app.database.UsedAppTable;
import app.files.ArchiveTypes;
import app.files.ContentFileSystem;
import app.files2.FileOpener;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.StorageUtils;

import reporting.ErrorReporter;

import application.BaseApplication;

public class MyApp extends BaseApplication {

    private static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        StorageFile.init(this);

        StorageUtils.setSelectedStorage(this);

        FileUtils.MEDIA_MIME_PREFIXES.addAll(ArchiveTypes.archiveMimeTypes);

        FileOpener.setChooserHandler(UsedAppTable.getInstance());

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        ErrorReporter.install(new ContentFileSystem());
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {

        return instance;
    }

    public static MyApp getInstance() {

        return instance;
    }
}
