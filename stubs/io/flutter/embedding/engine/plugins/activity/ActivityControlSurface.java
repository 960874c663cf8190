// Stand-in for the Flutter embedding's ActivityControlSurface: what the host Activity tells the
// engine. attachToActivity takes the Activity itself here.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

public interface ActivityControlSurface {
    void attachToActivity(Activity activity);

    void detachFromActivityForConfigChanges();

    void detachFromActivity();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);
}
