/*
 * Wraps one MediaPlayer so that every call logs its exception and reports it to Crashlytics
 * instead of throwing. The player is created with the music stream type. Callers set a data source
 * and then call start, which prepares synchronously before playing. When used as the completion
 * listener, it resets the player after playback ends, so a new data source must be set before the
 * next start.
 */
package co.evrato.fancompanion.util

import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

class AudioDelegate : OnCompletionListener {
    /**
     * Created once per delegate and reused; every method below acts on this same instance.
     */
    val mediaPlayer: MediaPlayer

    init {
        mediaPlayer = MediaPlayer()
        initAudioStream()
    }

    fun initAudioStream() {
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        } catch (e: Exception) {
            Log.e(TAG, "error initAudioStream" + e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Resetting returns the player to its idle state, which setDataSource requires before the next
     * clip can be loaded.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        try {
            reset()
        } catch (e: Exception) {
            Log.e(TAG, "error onCompletion" + e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun prepare() {
        try {
            mediaPlayer.prepare()
        } catch (e: Exception) {
            Log.e(TAG, "error prepare" + e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Stops the player only while it is playing; an idle or already stopped player is left as it
     * is.
     */
    fun release() {
        try {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
        } catch (e: Exception) {
            Log.e(TAG, "error prepare" + e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun reset() {
        try {
            mediaPlayer.reset()
        } catch (e: Exception) {
            Log.e(TAG, "error reset" + e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun setDataSource(path: String) {
        try {
            mediaPlayer.setDataSource(path)
        } catch (e: Exception) {
            Log.e(TAG, "error setDataSource" + e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * prepare runs first and swallows its own failure. start is still attempted afterwards, and a
     * failure there is recorded separately, so one failed clip can log two errors.
     */
    fun start() {
        prepare()
        try {
            mediaPlayer.start()
        } catch (e: Exception) {
            Log.e(TAG, "error start" + e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    companion object {
        const val TAG = "AudioDelegate"
    }
}
