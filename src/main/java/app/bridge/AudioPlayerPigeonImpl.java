/*
 * Plays audio for Flutter through Android MediaPlayer, from file paths or from bundled assets,
 * optionally starting at a millisecond position, and measures a file's duration. A play call first
 * stops whatever player is keyed by the same path. It then builds a new player, prepares it
 * synchronously, and starts it once prepared, or once the seek finishes for the positioned calls.
 * Finally it records the player and its completion reply under that path. The reply is sent when
 * playback ends, when a later call replaces the player, or when stop() runs, for example on engine
 * detach. The duration probe uses a separate player that is never stored.
 */
package app.bridge;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;

import asset.AssetFileOpener;

import base.BasePigeon;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.PigeonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import io.flutter.FlutterInjector;
import timber.log.Timber;

/**
 * 负责处理音频播放操作的方法通道实现类。
 *
 * <p>提供播放本地文件、Assets 资源文件以及指定位置播放、时长获取的能力。
 * 播放器按路径缓存在 {@link #players} 中，引擎分离时统一停止并释放。</p>
 */
public final class AudioPlayerPigeonImpl extends BasePigeon implements PigeonUtils.AudioHostApi {
    /**
     * One player per path string: repeating a path replaces the earlier player, while two
     * different strings naming the same file get separate players. completions always holds the
     * same keys, because both maps are written and removed together.
     */
    public final HashMap<String, MediaPlayer> players = new HashMap<>();

    /** The completion of each path's player; a replaced or stopped player still replies. */
    private final HashMap<String, PigeonUtils.VoidReply> completions = new HashMap<>();

    /**
     * The duration is sent through completion.success once the probe player is prepared, and
     * onDurationPrepared then releases the probe. If setDataSource or prepare fails, the catch
     * block releases the player and completion.error receives the exception instead. The probe
     * never enters players, so it cannot disturb playback on the same path.
     */
    @Override
    public void getAudioDuration(String path, PigeonUtils.ResultReply completion) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(completion, "result");
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer mediaPlayer) {
                    AudioPlayerPigeonImpl.onDurationPrepared(completion, mediaPlayer);
                }
            });
            player.prepare();
        } catch (Exception e) {
            player.release();
            completion.error(e);
        }
    }

    /**
     * Plays a file path from the start. The listeners are set before prepare() so that the
     * prepared callback can start playback. The player and its reply are stored only after prepare
     * succeeds, so a failed setup leaves no entry behind.
     */
    @Override
    public void play(String path, PigeonUtils.VoidReply completion) throws IOException {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(completion, "result");
        // The replaced player is released before it finishes; its earlier completion replies then.
        stopAndReleasePlayer(path);
        final MediaPlayer player = new MediaPlayer();
        // Unlike getAudioDuration, setup errors here propagate as IOException rather than through
        // completion; the player is released first.
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer mediaPlayer) {
                    AudioPlayerPigeonImpl.startPlayer(player, mediaPlayer);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public final void onCompletion(MediaPlayer mediaPlayer) {
                    AudioPlayerPigeonImpl.onPlayCompleted(completion, AudioPlayerPigeonImpl.this, path, mediaPlayer);
                }
            });
            player.prepare();
        } catch (Exception e) {
            player.release();
            throw e;
        }
        // Stored here so that stopAndReleasePlayer and stop() can later stop this player and send
        // its reply.
        this.players.put(path, player);
        this.completions.put(path, completion);
    }

    /**
     * Same flow as play, but the source is an asset opened as a file descriptor through
     * AssetFileOpener with the current activity.
     */
    @Override
    public void playAssets(String path, PigeonUtils.VoidReply completion) throws IOException {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(completion, "result");
        // With no activity nothing plays, and completion replies at once.
        if (getActivity() == null) {
            completion.reply();
            return;
        }
        stopAndReleasePlayer(path);
        // The lookup key is computed only for this log line; openAssetFd below receives the raw
        // path.
        Timber.d("nativelog AudioPigeonImpl playAssets " + path + ",  " + FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(path));
        AssetFileOpener assetFileOpener = AssetFileOpener.INSTANCE;
        Activity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        // Opened before the player exists, so a failure here throws with no player to release.
        // setAssetDataSource closes the descriptor whether or not setDataSource succeeds.
        AssetFileDescriptor assetFileDescriptor = assetFileOpener.openAssetFd(activity, path);
        final MediaPlayer player = new MediaPlayer();
        try {
            setAssetDataSource(player, assetFileDescriptor);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer mediaPlayer) {
                    AudioPlayerPigeonImpl.startPlayer(player, mediaPlayer);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public final void onCompletion(MediaPlayer mediaPlayer) {
                    AudioPlayerPigeonImpl.onPlayCompleted(completion, AudioPlayerPigeonImpl.this, path, mediaPlayer);
                }
            });
            player.prepare();
        } catch (Exception e) {
            player.release();
            throw e;
        }
        this.players.put(path, player);
        this.completions.put(path, completion);
    }

    /**
     * Builds the path of an asset inside a Flutter package. For example, assetPath sounds/tap.mp3
     * with packageName ui_kit becomes packages/ui_kit/sounds/tap.mp3, and that combined string is
     * also the key used in players.
     */
    @Override
    public void playAssetsPackage(String assetPath, String packageName, PigeonUtils.VoidReply completion) throws IOException {
        Intrinsics.checkNotNullParameter(assetPath, "path");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(completion, "result");
        playAssets("packages/" + packageName + "/" + assetPath, completion);
    }

    /**
     * time is unboxed to a millisecond offset before anything else runs.
     */
    @Override
    public void playAssetsTime(String path, Long time, PigeonUtils.VoidReply completion) throws IOException {
        playAssetFromPosition(path, time.longValue(), completion);
    }

    @Override
    public void playTime(String path, Long time, PigeonUtils.VoidReply completion) throws IOException {
        playFileFromPosition(path, time.longValue(), completion);
    }

    /**
     * Stops and releases every player after the base class detaches, so each pending completion
     * gets its reply.
     */
    @Override
    public void onDetachedFromEngine() {
        super.onDetachedFromEngine();
        stop();
    }

    /**
     * The duration is in milliseconds as MediaPlayer reports it, or -1 when none is available. It
     * is widened to long for the reply, and the probe is released afterwards.
     */
    public static final void onDurationPrepared(PigeonUtils.ResultReply completion, MediaPlayer mediaPlayer) {
        completion.success((long) mediaPlayer.getDuration());
        mediaPlayer.release();
    }

    /**
     * Starts the captured player. The listener argument is the same player, since each listener is
     * registered on that player.
     */
    public static final void startPlayer(MediaPlayer player, MediaPlayer mediaPlayer) {
        player.start();
    }

    /**
     * Sends the reply first, then drops the path's entry through releasePlayer, which removes the
     * reply without sending it again, so a finished play is answered once.
     */
    public static final void onPlayCompleted(PigeonUtils.VoidReply completion, AudioPlayerPigeonImpl plugin, String path, MediaPlayer mediaPlayer) {
        completion.reply();
        plugin.releasePlayer(path);
    }


    /** The player keeps its own copy of the descriptor, so ours is closed. */
    private static void setAssetDataSource(MediaPlayer player, AssetFileDescriptor descriptor) throws IOException {
        try {
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        } finally {
            descriptor.close();
        }
    }

    /**
     * Stops, releases and forgets the player for path, then sends that play's pending reply. Does
     * nothing when path has no player.
     */
    public final void stopAndReleasePlayer(String path) {
        MediaPlayer mediaPlayer = this.players.get(path);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            this.players.remove(path);
            PigeonUtils.VoidReply completion = this.completions.remove(path);
            if (completion != null) {
                completion.reply();
            }
        }
    }

    /**
     * Used after playback has ended on its own, so no stop() call is needed. The reply is removed
     * without being sent because onPlayCompleted has already sent it.
     */
    public final void releasePlayer(String path) {
        MediaPlayer mediaPlayer = this.players.get(path);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            this.players.remove(path);
            this.completions.remove(path);
        }
    }

    /**
     * Stops and releases every player and sends each pending reply, draining completions key by
     * key. players is cleared once after the loop, because removing entries while iterating its
     * entrySet would throw ConcurrentModificationException.
     */
    @Override
    public void stop() {
        for (Map.Entry<String, MediaPlayer> entry : this.players.entrySet()) {
            String key = entry.getKey();
            MediaPlayer value = entry.getValue();
            value.stop();
            value.release();
            PigeonUtils.VoidReply completion = this.completions.remove(key);
            if (completion != null) {
                completion.reply();
            }
        }
        this.players.clear();
    }

    /**
     * Plays a file starting at position milliseconds. No OnPreparedListener is set here; the
     * seek-complete callback starts playback, so sound begins only after seekTo reaches the
     * requested position.
     */
    public void playFileFromPosition(String path, long position, PigeonUtils.VoidReply completion) throws IOException {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(completion, "result");
        stopAndReleasePlayer(path);
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public final void onSeekComplete(MediaPlayer mediaPlayer) {
                    AudioPlayerPigeonImpl.startPlayer(player, mediaPlayer);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public final void onCompletion(MediaPlayer mediaPlayer) {
                    AudioPlayerPigeonImpl.onPlayCompleted(completion, AudioPlayerPigeonImpl.this, path, mediaPlayer);
                }
            });
            player.prepare();
        } catch (Exception e) {
            player.release();
            throw e;
        }
        // The two-argument seekTo exists from API 26; SEEK_CLOSEST lands on the exact
        // position. Position is in milliseconds, so 90000 seeks to 1:30. Below 26 the int cast
        // truncates values beyond Integer.MAX_VALUE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            player.seekTo(position, MediaPlayer.SEEK_CLOSEST);
        } else {
            player.seekTo((int) position);
        }
        this.players.put(path, player);
        this.completions.put(path, completion);
    }


    /**
     * Asset version of playFileFromPosition. Unlike playAssets, it has no shortcut for a missing
     * activity: checkNotNull throws before any player is created, after the earlier player for the
     * path has already been stopped.
     */
    public void playAssetFromPosition(String assetPath, long position, PigeonUtils.VoidReply completion) throws IOException {
        Intrinsics.checkNotNullParameter(assetPath, "path");
        Intrinsics.checkNotNullParameter(completion, "result");
        stopAndReleasePlayer(assetPath);
        AssetFileOpener assetFileOpener = AssetFileOpener.INSTANCE;
        Activity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        AssetFileDescriptor assetFileDescriptor = assetFileOpener.openAssetFd(activity, assetPath);
        final MediaPlayer player = new MediaPlayer();
        try {
            setAssetDataSource(player, assetFileDescriptor);
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public final void onSeekComplete(MediaPlayer mediaPlayer) {
                    AudioPlayerPigeonImpl.startPlayer(player, mediaPlayer);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public final void onCompletion(MediaPlayer mediaPlayer) {
                    AudioPlayerPigeonImpl.onPlayCompleted(completion, AudioPlayerPigeonImpl.this, assetPath, mediaPlayer);
                }
            });
            player.prepare();
        } catch (Exception e) {
            player.release();
            throw e;
        }
        // Same API-level split as in playFileFromPosition; playback starts when the seek
        // completes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            player.seekTo(position, MediaPlayer.SEEK_CLOSEST);
        } else {
            player.seekTo((int) position);
        }
        this.players.put(assetPath, player);
        this.completions.put(assetPath, completion);
    }
}
