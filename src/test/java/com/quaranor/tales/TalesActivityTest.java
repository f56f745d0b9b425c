/*
 * Robolectric tests that drive TalesActivity through its lifecycle with an ActivityController and
 * check its views, started intents, saved preferences and speech engines. Each test starts from a
 * created and started but not resumed activity, with the static primaryTts cleared. Speech tests
 * first call readyToRead, which answers the voice-data check and then puts a RecordingTts into
 * primaryTts, so what the activity queues can be read back.
 */
package com.quaranor.tales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TalesActivityTest {
	private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.quaranor.tales";
	private static final String MAKER_PAGE = "https://play.google.com/store/apps/developer?id=Quaranor";

	private ActivityController<TalesActivity> controller;
	private TalesActivity activity;
	/**
	 * The engine the activity creates after primaryTts when the voice check passes, used for rate
	 * previews; set by readyToRead or by the test itself.
	 */
	private TextToSpeech secondary;

	/** A TextToSpeech that can claim to be speaking and keeps each queue mode beside its text. */
	static class RecordingTts extends TextToSpeech {
		/**
		 * Tests set this to make the activity believe speech is still running, since isSpeaking
		 * returns it.
		 */
		boolean speaking;
		/**
		 * Each entry is the queue mode number, a space, then the text; QUEUE_FLUSH is 0 and
		 * QUEUE_ADD is 1.
		 */
		final List<String> queued = new ArrayList<>();

		RecordingTts(Context context) {
			super(context, status -> { });
		}

		@Override
		public boolean isSpeaking() {
			return speaking;
		}

		@Override
		public int speak(String text, int queueMode, HashMap<String, String> params) {
			queued.add(queueMode + " " + text);
			// Passing the call on lets Robolectric's shadow record it as well.
			return super.speak(text, queueMode, params);
		}
	}

	@Before
	public void startActivity() {
		// The field is static, so it is cleared here to keep an engine from an earlier test out of
		// this one.
		TalesActivity.primaryTts = null;
		// The media info must be set before create, because the activity's music player is built
		// from it.
		TalesLauncher.giveMediaInfo();
		// Not resumed yet, so tests can check the state before onResume starts the music.
		controller = Robolectric.buildActivity(TalesActivity.class).create().start();
		activity = controller.get();
	}

	private void answerVoiceCheck(int resultCode) {
		// Takes the voice-data check the activity asked for in create; this request is consumed
		// here.
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Delivers the answer to the activity's onActivityResult as if the check had finished.
		shadowOf(activity).receiveResult(check, resultCode, new Intent());
	}

	private RecordingTts readyToRead() {
		controller.resume();
		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		// Must run before the RecordingTts is built, because that is a TextToSpeech too and would
		// become the last instance.
		secondary = ShadowTextToSpeech.getLastTextToSpeechInstance();
		RecordingTts tts = new RecordingTts(activity);
		// Replaced only after the check passes, because passing the check sets primaryTts itself.
		TalesActivity.primaryTts = tts;
		return tts;
	}

	private View tale(int index) {
		return ((LinearLayout) activity.findViewById(R.id.tales)).getChildAt(index);
	}

	/**
	 * True at index i means tale i shows taleon and hides taleoff; assertReading(false, true,
	 * false) expects only the second tale to look as if it is being read.
	 */
	private void assertReading(boolean... reading) {
		for (int i = 0; i < reading.length; i++) {
			assertEquals(reading[i] ? View.GONE : View.VISIBLE, tale(i).findViewById(R.id.taleoff).getVisibility());
			assertEquals(reading[i] ? View.VISIBLE : View.GONE, tale(i).findViewById(R.id.taleon).getVisibility());
		}
	}

	/**
	 * Reads the private parameter bundle; an engine whose rate was never set gives 0, and a saved
	 * rate of 1.5 gives 150.
	 */
	private static int rate(TextToSpeech tts) {
		return ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt("rate");
	}

	private int musicImage() {
		return shadowOf(((ImageView) activity.findViewById(R.id.music)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startListsTalesAnimatesCloudsAsksForVoiceDataAndPlaysMusicOnResume() {
		int[] images = {R.drawable.tale1, R.drawable.tale2, R.drawable.tale3};
		int[] titles = {R.string.title1, R.string.title2, R.string.title3};
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.tales)).getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(images[i], shadowOf(((ImageView) tale(i).findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
			assertEquals(activity.getString(titles[i]), ((TextView) tale(i).findViewById(R.id.title)).getText().toString());
		}
		assertReading(false, false, false);
		for (int n = 1; n <= 12; n++) {
			Animation clouds = activity.findViewById(activity.getResources().getIdentifier("clouds" + n, "id", activity.getPackageName())).getAnimation();
			// The identifiers are clouds1 to clouds12, and each starts 3000 ms after the one
			// before: clouds1 at 0, clouds12 at 33000.
			assertEquals((n - 1) * 3000, clouds.getStartOffset());
		}
		IntentForResult check = shadowOf(activity).peekNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		assertEquals(10, check.requestCode);

		assertNull(activity.musicPlayer);
		controller.resume();
		assertTrue(activity.musicPlayer.isPlaying());
		assertEquals(R.drawable.musicon, musicImage());
	}

	@Test
	public void passedVoiceCheckCreatesBothEnginesWithSavedRateAndLanguage() {
		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		secondary = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertNotNull(TalesActivity.primaryTts);
		assertTrue(secondary != TalesActivity.primaryTts);
		// No rate is saved here, so 90 is the rate used when the preference is absent.
		assertEquals(90, rate(TalesActivity.primaryTts));
		Locale language = new Locale(activity.getResources().getConfiguration().locale.getISO3Language());
		assertEquals(language, shadowOf(TalesActivity.primaryTts).getCurrentLanguage());
		assertEquals(language, shadowOf(secondary).getCurrentLanguage());
	}

	@Test
	public void failedVoiceCheckAsksToInstallVoiceDataAndCreatesNoEngine() {
		answerVoiceCheck(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
		assertNull(TalesActivity.primaryTts);
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void tapQueuesTitleThenOneSentenceAtATimeAndShowsReading() {
		// A tap before the engines exist shows no reading indicator.
		tale(1).performClick();
		assertReading(false, false, false);
		RecordingTts tts = readyToRead();
		tale(1).performClick();
		// The title flushes the queue and each sentence is then added; each sentence but the last
		// keeps the space after its full stop.
		assertEquals(Arrays.asList(
				TextToSpeech.QUEUE_FLUSH + " " + activity.getString(R.string.title2),
				TextToSpeech.QUEUE_ADD + " One night a little star slipped out of the sky. ",
				TextToSpeech.QUEUE_ADD + " She landed in a quiet pond and felt very far from home. ",
				TextToSpeech.QUEUE_ADD + " A kind owl carried her back up on its wings. ",
				TextToSpeech.QUEUE_ADD + " Since then the star shines a little brighter over the pond."), tts.queued);
		assertReading(false, true, false);
	}

	@Test
	public void tapWhileSpeakingStopsAndUtteranceEndResetsIndicators() {
		RecordingTts tts = readyToRead();
		tale(0).performClick();
		tts.speaking = true;
		tts.queued.clear();
		// While speaking, a tap on another tale only stops speech and queues nothing.
		tale(2).performClick();
		assertTrue(shadowOf(tts).isStopped());
		assertTrue(tts.queued.isEmpty());
		assertReading(false, false, false);

		tts.speaking = false;
		tale(2).performClick();
		assertReading(false, false, true);
		// A null utterance id is enough to clear every indicator.
		activity.onUtteranceCompleted(null);
		assertReading(false, false, false);
	}

	@Test
	public void musicButtonStopsAndStartsMusic() {
		controller.resume();
		View music = activity.findViewById(R.id.music);
		music.performClick();
		assertNull(activity.musicPlayer);
		assertEquals(R.drawable.musicoff, musicImage());
		music.performClick();
		assertTrue(activity.musicPlayer.isPlaying());
		assertEquals(R.drawable.musicon, musicImage());
	}

	/** Opens the rate dialog, checks where its slider starts, then moves and releases it. */
	private Dialog moveRateSlider(int from, int to) {
		activity.findViewById(R.id.talkspeed).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar slider = dialog.findViewById(R.id.rate);
		assertEquals(from, slider.getProgress());
		slider.setProgress(to);
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		return dialog;
	}

	private void assertRateSavedAndApplied(float saved, int applied, TextToSpeech tts, Dialog dialog) {
		// Delta 0 requires the exact float.
		assertEquals(saved, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("speechrate", 0), 0);
		assertEquals(applied, rate(tts));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rateSliderPreviewsOnSecondEngineAndOkSavesAndApplies() {
		RecordingTts tts = readyToRead();
		Dialog dialog = moveRateSlider(130, 250);
		// Progress 250 is previewed at 150 on the second engine only, while primaryTts stays at 0
		// and nothing is saved until OK.
		assertEquals(150, rate(secondary));
		assertEquals(activity.getString(R.string.app_name), shadowOf(secondary).getLastSpokenText());
		assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(secondary).getQueueMode());
		assertEquals(0, rate(tts));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("speechrate"));

		dialog.findViewById(R.id.ok).performClick();
		assertRateSavedAndApplied(1.5f, 150, tts, dialog);
	}

	@Test
	public void cancelKeepsSavedRate() {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("speechrate", 1.2f).commit();
		// First opened before the engines exist; the slider reopening at 190 below shows that this
		// cancel saved nothing.
		moveRateSlider(190, 0).findViewById(R.id.cancel).performClick();
		RecordingTts tts = readyToRead();
		Dialog dialog = moveRateSlider(190, 0);
		dialog.findViewById(R.id.cancel).performClick();
		// The fresh RecordingTts starts at rate 0, so 120 shows that cancel applies the saved
		// rate.
		assertRateSavedAndApplied(1.2f, 120, tts, dialog);
	}

	@Test
	public void shareOpensChooserOverTextWithStoreLink() {
		activity.findViewById(R.id.shareapp).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.share), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.sharemsg) + " " + STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void makerButtonViewsMakersStorePage() {
		activity.findViewById(R.id.quaranor).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(MAKER_PAGE), view.getData());
	}

	@Test
	public void storeButtonsDoNothingWhereNoAppOpensThem() {
		// With this on, starting an activity that nothing resolves throws
		// ActivityNotFoundException instead of being recorded.
		shadowOf(activity.getApplication()).checkActivities(true);
		// Drops the voice-check request so that only these two clicks could leave a started
		// intent.
		shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(R.id.shareapp).performClick();
		activity.findViewById(R.id.quaranor).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pauseStopsReadingAndMusicFinishShutsEnginesDownResumeRestartsMusic() {
		RecordingTts tts = readyToRead();
		tale(0).performClick();
		tts.speaking = true;
		// Pausing stops speech and music, but keeps the engines for a later resume.
		controller.pause();
		assertTrue(shadowOf(tts).isStopped());
		assertReading(false, false, false);
		assertNull(activity.musicPlayer);
		assertEquals(R.drawable.musicoff, musicImage());
		assertFalse(shadowOf(tts).isShutdown());

		controller.resume();
		assertTrue(activity.musicPlayer.isPlaying());

		activity.finish();
		// A pause while finishing is what shuts both engines down.
		controller.pause();
		assertTrue(shadowOf(tts).isShutdown());
		assertTrue(shadowOf(secondary).isShutdown());
	}
}
