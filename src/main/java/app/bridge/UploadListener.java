/*
 * Turns upload callbacks for one file into answers for Flutter. It keeps the caller's
 * ObjectResult, which is completed on success or error. It also keeps the uuid under which
 * progress and errors are pushed through the uploader bridge. Replies from those bridge pushes are
 * ignored.
 */
package app.bridge;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.UploaderPigeonUtils.ObjectResult;
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.UploaderPigeonUtils.UploadError;
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.UploaderPigeonUtils.UploadInfo;
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.UploaderPigeonUtils.UploaderVoidResult;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import oss.UploadCallback;
import oss.UploadResult;

public final class UploadListener implements UploadCallback {
    public final String uuid;
    public final ObjectResult result;

    public UploadListener(final ObjectResult result, final String uuid) {
        this.result = result;
        this.uuid = uuid;
    }

    @Override
    public void onStart(String taskId) {

    }

    @Override
    public void onProgress(String taskId, int completedChunks, int totalChunks) {
        // Fraction done in the range 0 to 1; for example, 3 of 4 chunks gives 0.75.
        double progress = completedChunks * 1.0 / totalChunks;
        UploaderBridgeHolder.Companion.getBridge().reportProgress(progress, uuid, new UploaderVoidResult() {
            @Override
            public void success() {

            }

            @Override
            public void error(Throwable error) {
                Intrinsics.checkNotNullParameter(error, "error");

            }
        });
    }

    @Override
    public void onSuccess(String taskId, UploadResult upload) {
        // A success with no result is turned into an upload_error so the caller is still answered.
        if (upload == null) {
            result.error(new UploadError("upload_error", "上传结果为空", ""));
            return;
        }

        // first carries the file URL and second its object key.
        UploadInfo uploadInfo = new UploadInfo.UploadInfoBuilder().setFirst(upload.getUrl()).setSecond(upload.getObjectKey()).build();
        result.success(uploadInfo);
    }

    @Override
    public void onError(String taskId, int errorCode, String message) {
        Logger.info("上传文件SDK ======== Error :" + errorCode + " " + message);
        // The numeric code becomes the error code string, and a null message becomes an empty one.
        result.error(new UploadError(String.valueOf(errorCode), message != null ? message : "", ""));

        // This local String shadows the result field, so from here on result means the message.
        String result = message != null ? message : "";
        UploaderBridgeHolder.Companion.getBridge().reportError(result, uuid, new UploaderVoidResult() {
            @Override
            public void success() {

            }

            @Override
            public void error(Throwable error) {
                Intrinsics.checkNotNullParameter(error, "error");
            }
        });
    }
}
