/*
 * Uploads a local file requested from Flutter. startUpload takes the lower-cased extension of the
 * path and sorts it into a media category. It builds a category-specific UploadSpec, reading image
 * dimensions or audio duration from the file first. It wraps that spec in a signed HttpRequest
 * carrying device and session headers and enqueues it with UploadManager. The outcome is not
 * returned by startUpload; an UploadListener holding the caller's ObjectResult and uuid answers it
 * later.
 */
package app.bridge;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import base.BasePlugin;
import app.prefs.AppSettings;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.UploaderPigeonUtils.ObjectResult;
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.UploaderPigeonUtils.UploaderHostApi;

import image.ImageUtils;

import java.io.File;
import java.util.Locale;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import logging.Logger;

import oss.HttpRequest;
import oss.UploadManager;
import oss.UploadSpec;

public final class FileUploadImpl extends BasePlugin implements UploaderHostApi {
    /**
     * Matches extensions exactly and case-sensitively, so callers must pass them lower-cased as
     * startUpload does; anything unlisted, including an empty string, becomes
     * application/octet-stream.
     */
    public final String getMimeType(final String extension) {
        return switch (extension) {
            case "jpg" -> "image/jpeg";
            case "jpeg" -> "image/jpeg";
            case "png" -> "image/png";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "mp3" -> "audio/mpeg";
            case "m4a" -> "audio/mp4";
            case "aac" -> "audio/aac";
            case "wav" -> "audio/wav";
            case "amr" -> "audio/amr";
            case "midi" -> "audio/midi";
            case "caf" -> "audio/x-caf";
            case "mp4" -> "video/mp4";
            case "avi" -> "video/x-msvideo";
            case "mov" -> "video/quicktime";
            case "wmv" -> "video/x-ms-wmv";
            // mpeg is treated as audio here, matching its audio category in getMediaCategory.
            case "mpeg" -> "audio/mpeg";
            case "pdf" -> "application/pdf";
            case "json" -> "application/json";
            default -> "application/octet-stream";
        };
    }

    /**
     * Category codes drive the switch in startUpload: 0 image, 1 audio, 2 video, 3 document, 4
     * anything else. Keep this list in step with getMimeType; a type added only there is still
     * uploaded as generic.
     */
    public final int getMediaCategory(final String extension) {
        return switch (extension) {
            case "jpg", "jpeg", "png", "gif", "webp" -> 0;
            case "mp3", "m4a", "aac", "wav", "amr", "midi", "caf", "mpeg" -> 1;
            case "mp4", "avi", "mov", "wmv" -> 2;
            case "pdf" -> 3;
            default -> 4;
        };
    }

    /**
     * Returns 0 whenever the duration can't be had: no duration metadata, a value that isn't an
     * int, or any exception while opening or reading the file, which is logged as a warning.
     */
    public final int getMediaDurationMillis(final File file) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(file.getAbsolutePath());
            String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationString != null) {
                Integer value = StringsKt.toIntOrNull(durationString);
                duration = value != null ? value : 0;
            }
        } catch (Exception error) {
            Logger.warn(error, "上传文件SDK ======== 读取音频时长失败");
        } finally {
            // The retriever is released on every path, and a failure while releasing is swallowed
            // so it can't replace the duration already read.
            try {
                retriever.release();
            } catch (Exception e) {
                // Ignore release errors
            }
        }
        return duration;
    }

    /**
     * Every setting read falls back to an empty string when unset, so headers are still sent, just
     * empty. Example: appName x, channel c, version 12 and device d give qz-package x_android:c:12
     * and qz-client d_x_android.
     */
    public final HttpRequest buildSignedRequest(final UploadSpec spec, final int maxChunkSize) {
        final String deviceId = (String) AppSettings.instance.getValue("key_device_id", "");
        final String versionCode = (String) AppSettings.instance.getValue("key_version", "");
        String channel = (String) AppSettings.instance.getValue("key_channel", "");
        String appName = AppSettings.getAppName();

        // The debug host setting picks which signing endpoint the request goes to.
        final String url = AppSettings.instance.isHostDebug() ? "https://base-d.service.example/oss/sign/once" : "https://base.service.example/oss/sign/once";

        final HttpRequest request = new HttpRequest.Builder(Uri.parse(url), spec, maxChunkSize)
                .addHeader("qz-token", AppSettings.getToken())
                .addHeader("qz-package", appName + "_android:" + channel + ":" + versionCode)
                .addHeader("qz-client", deviceId + "_" + appName + "_android")
                .addHeader("qz-lang", (String) AppSettings.instance.getValue("key_language", ""))
                .addHeader("qz-tz", (String) AppSettings.instance.getValue("key_time_zone", ""))
                .build();
        return request;
    }

    public void startUpload(final String path, final String uuid, final String group, final String biz, final long maxChunkSize, final ObjectResult result) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        Intrinsics.checkNotNullParameter(group, "group");
        Intrinsics.checkNotNullParameter(biz, "biz");
        Intrinsics.checkNotNullParameter(result, "result");

        // The extension is the text after the last dot; with no dot the whole path is used and
        // lands in the generic category. Example: /sd/Clip.MP4 gives mp4, category 2, video/mp4.
        String extension = ((String) StringsKt.substringAfterLast(path, ".", path)).toLowerCase(Locale.ROOT);
        int mediaCategory = getMediaCategory(extension);
        File file = new File(path);
        UploadSpec spec;
        switch (mediaCategory) {
            case 0: // IMAGE
                // Image specs need pixel dimensions, read from the file before the upload is
                // enqueued.
                Pair<Integer, Integer> imageSize = ImageUtils.getImageSize(file);
                spec = UploadSpec.Factory.image(file, biz, imageSize.getFirst(), imageSize.getSecond())
                        .setUuid(uuid)
                        .setGroup(group)
                        .setName(file.getName())
                        .setMimeType(getMimeType(extension))
                        .build();
                break;
            case 1: // AUDIO
                // Audio specs carry the duration in milliseconds, which is 0 when it can't be
                // read.
                int durationMillis = getMediaDurationMillis(file);
                spec = UploadSpec.Factory.audio(file, biz, durationMillis)
                        .setUuid(uuid)
                        .setGroup(group)
                        .setName(file.getName())
                        .setMimeType(getMimeType(extension))
                        .build();
                break;
            case 2: // VIDEO
                spec = UploadSpec.Factory.video(file, biz)
                        .setUuid(uuid)
                        .setGroup(group)
                        .setName(file.getName())
                        .setMimeType(getMimeType(extension))
                        .build();
                break;
            case 3: // DOCUMENT
                spec = UploadSpec.Factory.document(file, biz)
                        .setUuid(uuid)
                        .setGroup(group)
                        .setName(file.getName())
                        .setMimeType(getMimeType(extension))
                        .build();
                break;
            default: // GENERIC/OTHER
                spec = UploadSpec.Factory.generic(file, biz)
                        .setUuid(uuid)
                        .setGroup(group)
                        .setName(file.getName())
                        .setMimeType(getMimeType(extension))
                        .build();
                break;
        }

        Logger.info("上传文件SDK ======== 开始上传");
        // The chunk size is clamped to int range: 5000000000 becomes 2147483647, while smaller
        // values pass unchanged.
        HttpRequest request = buildSignedRequest(spec, (int) Math.min(maxChunkSize, Integer.MAX_VALUE));
        // Completion, failure and progress are reported through the listener against this uuid,
        // not by a return value.
        UploadManager.enqueue(request, new UploadListener(result, uuid));
    }

    @Override
    public void uploadFile(final String path, final String uuid, final String group, final String biz, final Long maxChunkSize, final ObjectResult result) {
        startUpload(path, uuid, group, biz, maxChunkSize, result);
    }
}
