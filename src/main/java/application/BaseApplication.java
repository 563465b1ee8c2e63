package application;

import android.app.Application;

/**
 * The application base class MyApp extends: the platform Application, with nothing added before
 * MyApp's own set-up.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
