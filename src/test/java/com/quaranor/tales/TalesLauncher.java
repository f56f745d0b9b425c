package com.quaranor.tales;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * The start: does the device's part for TalesActivity on Robolectric and prints what the screen
 * shows. Not part of the default test run; start it with mvn -q test -Dtest=TalesLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class TalesLauncher {
	/** Gives Robolectric's MediaPlayer a one-second sound, so that MediaPlayer.create works. */
	static void giveMediaInfo() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			MediaInfo info = new MediaInfo(1000, 0);
			// An event after position 0 keeps the looping player from completing at once.
			info.scheduleInfoAtOffset(500, 0, 0);
			return info;
		});
	}

	@Test
	public void launch() {
		giveMediaInfo();
		TalesActivity activity = Robolectric.buildActivity(TalesActivity.class).create().start().resume().get();
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		LinearLayout tales = activity.findViewById(R.id.tales);
		for (int i = 0; i < tales.getChildCount(); i++)
			System.out.println("Tale " + (i + 1) + ": " + ((TextView) tales.getChildAt(i).findViewById(R.id.title)).getText());
		System.out.println("Music playing: " + (activity.musicPlayer != null && activity.musicPlayer.isPlaying()));
		System.out.println("Speech engine created: " + (TalesActivity.primaryTts != null));
	}
}
