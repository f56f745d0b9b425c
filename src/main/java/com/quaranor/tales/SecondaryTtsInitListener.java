package com.quaranor.tales;

import android.speech.tts.TextToSpeech;

/**
 * Init listener for the preview engine: sets the language, which an engine takes only once it is
 * connected. A failed init can come from within the engine's constructor, before the
 * activity holds the engine, and leaves nothing to set.
 */
class SecondaryTtsInitListener implements TextToSpeech.OnInitListener {
	final TalesActivity activity;

	SecondaryTtsInitListener(TalesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS)
			activity.secondaryTts.setLanguage(activity.locale);
	}
}
