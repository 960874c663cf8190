/*
 * Resolves app-specific external Pictures and Movies directories and marks each with a .nomedia
 * file so the media scanner skips it. When external storage is unavailable, it falls back to the
 * internal files directory, which gets no marker.
 */
package app.media;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class MediaStorage {

    public Context context;

    public String appName;


    public MediaStorage(Context context) {
        this.context = context;
        appName = context.getPackageName();
        // Keeps the last dot-separated segment: "com.example.app" becomes "app"; with no dot,
        // lastIndexOf gives -1, so the whole name stays.
        appName = appName.substring(appName.lastIndexOf(".") + 1);
    }


    public final void ensureNoMedia(String dir) {
        File nomedia = new File(dir, ".nomedia");

        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            }
            catch (IOException e) {
                // Failure is only logged, and the directory path is still returned to the caller.
                e.printStackTrace();
            }
        }
    }


    public String getPicturesDir() {
        File path = context.getExternalFilesDir("Pictures");

        if (path != null) {
            ensureNoMedia(path.getAbsolutePath());
            return path.getAbsolutePath();
        }

        return context.getFilesDir().getAbsolutePath();
    }

    public String getMoviesDir() {
        File path = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (path != null) {
            ensureNoMedia(path.getAbsolutePath());
            return path.getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

}
