package com.obmeren;

import android.os.Environment;

import com.daltedex.business.func.apptracer.AppTracerImpl;
import com.daltedex.business.func.noah.eden.Activator;
import com.obmeren.db.EncodeResultTable;
import com.obmeren.db.ScanResultTable;
import com.obmeren.util.AppPrefs;
import com.obmeren.util.ScanFileUtil;

/**
 * Robolectric runs every test in one process; this application, which it uses in place of
 * QrcApplication, clears what the app keeps per process, so each test starts as a new process.
 */
public class TestQrcApplication extends QrcApplication {
    @Override
    public void onCreate() {
        // Singletons are cleared before super.onCreate, so the app builds fresh ones for this
        // test.
        try {
            clear(AppTracerImpl.class, "instance");
            clear(ScanResultTable.class, "instance");
            clear(EncodeResultTable.class, "instance");
            clear(AppPrefs.class, "firstLaunchCache");
            clear(Activator.class, "sIns");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The path is recomputed here, so a value kept from an earlier test in the process isn't
        // reused.
        ScanFileUtil.rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/QRScanner/";
        super.onCreate();
    }

    /**
     * This works only for static fields. A renamed field throws here, and onCreate turns that into
     * an IllegalStateException.
     */
    private static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
