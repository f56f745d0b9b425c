package com.quaranor.tales;

import android.speech.tts.TextToSpeech;

/**
 * Init listener for the preview engine. The init status is ignored.
 */
class SecondaryTtsInitListener implements TextToSpeech.OnInitListener {
	final TalesActivity activity;

	SecondaryTtsInitListener(TalesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInit(int status) {
	}
}
