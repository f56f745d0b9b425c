package com.quaranor.tales;

import android.speech.tts.TextToSpeech;

/**
 * Init listener for the primary engine. The init status is ignored.
 */
class PrimaryTtsInitListener implements TextToSpeech.OnInitListener {
	final TalesActivity activity;

	PrimaryTtsInitListener(TalesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInit(int status) {
	}
}
