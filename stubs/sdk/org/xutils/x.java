package org.xutils;

import android.app.Application;

/**
 * Stand-in for xUtils3's entry class org.xutils.x: x.Ext.init(app) once at start-up, then
 * x.http() for requests and x.image() for pictures (see HttpManager and ImageManager).
 */
public final class x {

    private static final HttpManager HTTP = new HttpManager();
    private static final ImageManager IMAGE = new ImageManager();
    private static Application app;

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ImageManager image() {
        return IMAGE;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}
