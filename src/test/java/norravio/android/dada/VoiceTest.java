package norravio.android.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.aai.AAIClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.manager.ManagerProvider;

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
        ManagerProvider.getRecognizerManager().startRecognition((text, e) -> texts.add(text), null,
                (finished, e) -> done.add(finished));
        Device.waitUntil(() -> texts.contains("Helloworld"));
        ManagerProvider.getRecognizerManager().stopRecognition();
        Device.waitUntil(() -> !done.isEmpty());

        assertTrue(done.get(0));
        assertEquals(1, ManagerProvider.getRecognizerManager().getFiles().size());
        assertTrue(ManagerProvider.getRecognizerManager().getFiles().get(0).length() > 44);
    }
}
