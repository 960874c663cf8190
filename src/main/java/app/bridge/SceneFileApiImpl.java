/*
 * Exposes scene log handling to Flutter by delegating to AppLogger and LogUploader. It returns
 * where a scene's log file lives, appends log lines, updates the logging session and starts
 * uploads of a log file.
 */
package app.bridge;

import android.app.Activity;

import base.BasePlugin;
import app.upload.AppLogger;
import app.upload.LogUploader;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.LogReporterPigeon;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class SceneFileApiImpl extends BasePlugin implements LogReporterPigeon.LogReporterApi {
    @Override
    public String getSceneLogFilePath(final String sceneName) {
        Intrinsics.checkNotNullParameter(sceneName, "sceneName");
        File file = AppLogger.INSTANCE.getSceneLogFile(sceneName);
        String filePath;
        if (file == null) {
            filePath = "";
        } else {
            String absolutePath = file.getAbsolutePath();
            filePath = absolutePath != null ? absolutePath : "";
        }

        return filePath;
    }

    public void uploadFileForScene(final String filePath, final String userId, final String businessType, final long maxChunkSize) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(businessType, "businessType");
        Activity activity = this.currentActivity();
        // Uploading needs a current activity; without one the request is dropped and Flutter gets
        // no signal.
        if (activity == null) {
            return;
        }

        File file = new File(filePath);
        // The long chunk size is narrowed to int with a plain cast.
        LogUploader.Companion.getInstance().upload(activity, file, userId, businessType, (int) maxChunkSize);
    }

    public void updateUserSession(final String userId, final long maxFileSize) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        // The long size is narrowed to int by cast before being handed to AppLogger.
        AppLogger.INSTANCE.updateSession(userId, (int) maxFileSize);
    }

    @Override
    public void info(final String log) {
        Intrinsics.checkNotNullParameter(log, "log");
        AppLogger.INSTANCE.log(log);
    }

    @Override
    public void uploadFile(final String filePath, final String userId, final String businessType, final Long maxChunkSize) {
        this.uploadFileForScene(filePath, userId, businessType, maxChunkSize);
    }

    @Override
    public void uploadLog(final String userId, final Long maxFileSize) {
        // Despite its name this only updates the logging session for the user and starts no
        // upload.
        this.updateUserSession(userId, maxFileSize);
    }
}
