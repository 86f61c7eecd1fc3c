package com.ixdaro;

import android.app.Application;

/**
 * The application base that AppApplication extends; its start-up work is in AppApplication.
 */
public class BaseApplication extends Application {
}
