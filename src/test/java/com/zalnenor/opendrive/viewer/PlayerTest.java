package com.zalnenor.opendrive.viewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.zalnenor.opendrive.PlayerActivity;
import com.zalnenor.opendrive.R;
import com.zalnenor.opendrive.util.App;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Tapping an audio or video file in the listing: the player on the stand-in's link.
 */
public class PlayerTest extends ViewerTestBase {

    @Override
    String files() {
        return "{\"name\":\"first.mp3\",\"text\":\"ID3\"},{\"name\":\"clip.mp4\",\"text\":\"mp4\"},"
                + "{\"name\":\"second.wav\",\"base64\":\"" + wav() + "\"}";
    }

    /**
     * 100 ms of silence: 8 kHz, 16-bit mono PCM.
     */
    private static String wav() {
        ByteBuffer b = ByteBuffer.allocate(44 + 1600).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 1600).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(1600);
        return Base64.getEncoder().encodeToString(b.array());
    }

    @Test
    public void tappingAnAudioFilePlaysItsLinkInThePlayerWithTitleAndProgress() throws Exception {
        Activity main = listing("second.wav");

        tap(main, "second.wav");
        // Only created at first, so the screen is seen before any answer from the player's thread.
        ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class, asked(PlayerActivity.class)).create();
        PlayerActivity activity = controller.get();
        Player player = ((StyledPlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        View progress = activity.findViewById(R.id.player_progress);

        // The folder's audio files, not its video, with the link the listing built.
        assertEquals(2, player.getMediaItemCount());
        assertEquals(server.url() + "api/download/file.json/" + server.idOf(EMAIL, "second.wav")
                        + "?session_id=" + App.prefs.getLoginResponse().getSessionID(),
                player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("second.wav", activity.getSupportActionBar().getTitle());
        assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Read from the stand-in: its length is known and the progress goes once it is ready.
        controller.start().resume().visible();
        waitFor(() -> {
            // The player's thread waits on the emulated clock, which moves only as time is let pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return player.getDuration() == 100 && progress.getVisibility() != View.VISIBLE;
        });
    }
}
