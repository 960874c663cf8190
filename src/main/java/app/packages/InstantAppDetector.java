/*
 * Reports whether the app runs as an instant app and caches the answer with its application
 * context in two static fields. The method is synchronized so both fields are read and written
 * together.
 */
package app.packages;

import android.content.Context;

import android.os.Build;

public abstract class InstantAppDetector
{
    public static Context cachedAppContext;
    public static Boolean cachedInstantApp;

    public static synchronized boolean isInstantApp(Context ctxt)
    {
        Context appCtxt = ctxt.getApplicationContext();

        // Reuses the cached answer only for the same application context object, compared by
        // identity.
        if (cachedAppContext != null && cachedInstantApp != null && cachedAppContext == appCtxt)
        {
            return cachedInstantApp;
        }

        cachedInstantApp = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            cachedInstantApp = appCtxt.getPackageManager().isInstantApp();
        }
        else
        {
            // Older platforms: an instant app runs inside the instant apps runtime
            try
            {
                ClassLoader classLoader = ctxt.getClassLoader();

                // This class loads only inside the instant apps runtime, so success means instant
                // and ClassNotFoundException means not instant.
                classLoader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");

                cachedInstantApp = Boolean.TRUE;
            }
            catch (ClassNotFoundException e)
            {
                cachedInstantApp = Boolean.FALSE;
            }
        }

        cachedAppContext = appCtxt;

        return cachedInstantApp;
    }
}
