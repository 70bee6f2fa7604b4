/*
 * Builds MediaPlayers for files in the Flutter asset folder, with media or voice-call attributes,
 * and keeps prepared players in cache by key. appContext must be set before any player is made.
 */
package app.media

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import java.io.IOException

/** Short UI sounds from the Flutter assets, played for the sound_effects channel. */
object SoundEffects {
  lateinit var appContext: Context

  @JvmField
  val musicAttributes: AudioAttributes = AudioAttributes.Builder()
    .setUsage(AudioAttributes.USAGE_MEDIA)
    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
    .build()

  @JvmField
  val callAttributes: AudioAttributes = AudioAttributes.Builder()
    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
    .build()

  /** Prepared players by "usage|asset". */
  @JvmField
  val cache = HashMap<String, MediaPlayer>()

  /** The looping player, if one runs. */
  @JvmField
  var currentPlayer: MediaPlayer? = null

  /** A prepared player on flutter_assets/[asset], or null when the asset can't be opened. */
  @JvmStatic
  fun createPlayer(asset: String, attributes: AudioAttributes, key: String?, looping: Boolean): MediaPlayer? {
    // A missing asset returns null before any player exists, so nothing needs releasing.
    val fd = try {
      appContext.assets.openFd("flutter_assets/$asset")
    } catch (e: IOException) {
      return null
    }
    val player = MediaPlayer()
    // use closes the asset descriptor as soon as setDataSource returns, which MediaPlayer allows.
    fd.use { player.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
    player.setAudioAttributes(attributes)
    player.isLooping = looping
    // A cached player that fails is dropped, so the next play makes a new one.
    player.setOnErrorListener { mp, _, _ ->
      if (key != null) cache.remove(key)
      mp.release()
      true
    }
    // prepare is synchronous: the caller gets a ready player, and a failure here throws instead of
    // returning null.
    player.prepare()
    return player
  }
}
