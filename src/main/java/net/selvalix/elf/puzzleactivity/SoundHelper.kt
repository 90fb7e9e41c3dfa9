/*
 * Plays sound resources through one MediaPlayer per resource id. The players are kept in a map so
 * that a later call can stop or restart them. release frees every stored player and empties the
 * map.
 */
package net.selvalix.elf.puzzleactivity

import android.content.Context
import android.media.MediaPlayer

internal class SoundHelper(private val context: Context) : SoundPlayer {
    private val mediaplayers: MutableMap<Int, MediaPlayer> = HashMap()

    fun release() {
        for (mediaPlayer in mediaplayers.values) mediaPlayer.release()
        mediaplayers.clear()
    }

    override fun playSound(soundFile: Int) {
        try {
            // Releases the player left from an earlier play of the same resource, so restarting a
            // sound never leaks a player.
            mediaplayers.remove(soundFile)?.release()
            // create returns null when the resource can't be prepared, and then nothing plays or
            // is stored.
            val mediaPlayer = MediaPlayer.create(context, soundFile)
            mediaPlayer?.start()
            if (mediaPlayer != null) {
                mediaplayers[soundFile] = mediaPlayer
            }
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
    }

    override fun stopSound(soundResourceId: Int) {
        val mediaPlayer = mediaplayers[soundResourceId]
        mediaPlayer?.stop()
    }

    /**
     * Stopped players stay in the map until playSound or release frees them.
     */
    override fun stopAll() {
        for (mediaPlayer in mediaplayers.values) {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
        }
    }
}
