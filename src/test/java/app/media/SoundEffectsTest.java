/*
 * Plays sounds through the sound_effects channel of a freshly set-up activity and checks the
 * static SoundEffects state. That state is the player cache, keyed by a number and the asset
 * joined by a bar, and the single current loop player.
 */
package app.media;

import static com.fenreren.hollow.MainActivityTest.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import com.fenreren.hollow.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectsTest {
    static final Map<String, Object> TAP = Map.of("asset", "sounds/tap.wav", "volume", 0.5);

    DartExecutor start() {
        SoundEffects.cache.clear(); // statics outlive a test in the shared sandbox
        // Every media source reports a 100 ms duration with no preparation delay, so players
        // prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        return Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    @Test
    public void playPlaysTheAsset() {
        // play replies success with no value, and the player is then started.
        assertEquals(List.of("success null"), call(start(), "sound_effects", "play", TAP));
        ShadowMediaPlayer player = shadowOf(SoundEffects.cache.get("1|sounds/tap.wav"));
        assertEquals(STARTED, player.getState());
        // The volume of 0.5 from Dart becomes the left channel volume.
        assertEquals(0.5f, player.getLeftVolume(), 0f);
    }

    @Test
    public void playCachesPerUsageAndRewinds() {
        DartExecutor dart = start();
        call(dart, "sound_effects", "play", TAP);
        MediaPlayer music = SoundEffects.cache.get("1|sounds/tap.wav");
        // The position is moved to 60 ms so the second play can be seen rewinding to 0 while
        // reusing the cached player.
        shadowOf(music).setCurrentPosition(60);
        call(dart, "sound_effects", "play", TAP);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(music, SoundEffects.cache.get("1|sounds/tap.wav"));
        assertEquals(0, music.getCurrentPosition());
        // In a call the call attributes give a second entry.
        SoundEffects.appContext.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_COMMUNICATION);
        call(dart, "sound_effects", "play", TAP);
        assertEquals(STARTED, shadowOf(SoundEffects.cache.get("2|sounds/tap.wav")).getState());
        // An unknown asset still replies success but adds no cache entry, so the size stays at 2.
        assertEquals(List.of("success null"), call(dart, "sound_effects", "play", Map.of("asset", "none.wav")));
        assertEquals(2, SoundEffects.cache.size());
    }

    @Test
    public void startLoopReplacesTheLoopAndStopLoopEndsIt() {
        DartExecutor dart = start();
        call(dart, "sound_effects", "startLoop", TAP);
        MediaPlayer first = SoundEffects.currentPlayer;
        // Loop players are set to loop and held in currentPlayer.
        assertTrue(first.isLooping());
        call(dart, "sound_effects", "startLoop", TAP);
        MediaPlayer second = SoundEffects.currentPlayer;
        // A second startLoop releases the first player, ending it, before the new one starts.
        assertEquals(END, shadowOf(first).getState());
        assertEquals(STARTED, shadowOf(second).getState());
        assertEquals(List.of("success null"), call(dart, "sound_effects", "stopLoop", null));
        assertEquals(END, shadowOf(second).getState());
        assertNull(SoundEffects.currentPlayer);
        // stopLoop releases the loop and clears currentPlayer, and neither loop player is left in
        // the cache.
        assertTrue(SoundEffects.cache.isEmpty());
    }
}
