package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    @Test
    public void speaksAndHearsWhenTheSettingIsOn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("texttospeech", true).commit();
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
        OtherApps.install(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        List<String> prompts = new ArrayList<>();
        String shown = OtherApps.run("TTSSPEAK \"Hello there\"\n"
                + "PRINT ISTTSSPEAKING(); TTSSETLANGUAGE(\"german\"); TTSSETLANGUAGE(\"klingon\")\n"
                + "STTINPUT \"Say a word\", A$\nSTTINPUT B$\nPRINT A$; \"/\"; B$\n", (run, intent) -> {
            prompts.add(intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
            if (prompts.size() == 2) return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
            ArrayList<String> words = new ArrayList<>(List.of("banana"));
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, words));
        });
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Hello there", org.robolectric.Shadows.shadowOf(engine).getLastSpokenText());
        assertEquals(List.of("Say a word", ""), prompts);
        assertTrue(shown, shown.startsWith("010\n") && shown.contains("\nbanana/\n"));
    }

    @After
    public void dropTheEngine() {
        // Run keeps one engine for the process; it goes with the activity, as in onDestroy.
        ReflectionHelpers.setStaticField(Run.class, "speechEngine", null);
    }

    @Test
    public void withTheSettingOffItSaysSoAndSpeechInputNeedsAStringVariable() throws Exception {
        String shown = Programs.run("TTSSPEAK \"Hello\"\nPRINT ISTTSREADY()\nSTTINPUT N\n");
        assertTrue(shown, shown.startsWith("0\n") && shown.contains("[toast] Text to speech is disabled in the settings\n"));
        assertTrue(shown, shown.contains("Type mismatch"));
    }
}
