/*
 * Robolectric tests of the app's audio, with the user logged in before each test. One test feeds
 * AAIClient two spoken segments and checks the joined recognised text, the finished flag and the
 * one recording kept. One checks that the player manager's background MediaPlayer plays after
 * finish. One writes a WAV file from 8-bit PCM samples and reads its header bytes.
 */
package norravio.android.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import com.tencent.aai.AAIClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.utils.audio.WavFileWriter;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @Before
    public void loggedIn() {
        LoginTest.bootLoggedIn();
    }

    @Test
    public void aSpokenAnswerIsRecognisedSegmentBySegmentAndItsRecordingKept() {
        List<String> texts = new ArrayList<>();
        List<Boolean> done = new ArrayList<>();
        AAIClient.speak("Hello,", "world.");
        // The second argument is null; the first callback gathers recognised text and the last
        // records whether recognition ended normally.
        ManagerProvider.getRecognizerManager().startRecognition((text, e) -> texts.add(text), null,
                (finished, e) -> done.add(finished));
        // Recognition is expected to report the two segments joined with their punctuation
        // removed, as "Helloworld".
        Device.waitUntil(() -> texts.contains("Helloworld"));
        ManagerProvider.getRecognizerManager().stopRecognition();
        Device.waitUntil(() -> !done.isEmpty());

        assertTrue(done.get(0));
        assertEquals(1, ManagerProvider.getRecognizerManager().getFiles().size());
        // A plain WAV header is 44 bytes, so a longer file holds recorded audio after the header.
        assertTrue(ManagerProvider.getRecognizerManager().getFiles().get(0).length() > 44);
    }

    @Test
    public void theRoomsBackgroundMusicPlays() {
        // Every media source is reported as 60000 ms long with a preparation delay of 0, so the
        // player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ManagerProvider.getPlayerManager().finish();
        // The background player is a private field, so it is read by reflection under its name
        // "backgroundPlayer".
        MediaPlayer music = ReflectionHelpers.getField(ManagerProvider.getPlayerManager(), "backgroundPlayer");
        assertTrue(music.isPlaying());
    }

    @Test
    public void aRecordingOf8BitSamplesSaysSoInItsHeader() throws Exception {
        File samples = File.createTempFile("samples", ".pcm");
        Files.write(samples.toPath(), new byte[]{1, 2, 3, 4});
        File wav = File.createTempFile("recording", ".wav");
        WavFileWriter.writeWavFile(samples.getPath(), wav.getPath(), 8000, 1, 8);
        byte[] header = Files.readAllBytes(wav.toPath());
        // In a WAV header byte 32 holds the block align, channels times bits over 8, here 1 × 8 /
        // 8 = 1, and byte 34 holds the bits per sample, 8.
        assertEquals(1, header[32]);
        assertEquals(8, header[34]);
    }
}
