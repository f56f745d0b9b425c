package com.quaranor.tales;

import android.view.View;

/**
 * Toggles reading for the tale at index i.
 */
class TaleClickListener implements View.OnClickListener {
	final TalesActivity activity;
	private final int i;

	TaleClickListener(TalesActivity activity, int i) {
		this.activity = activity;
		this.i = i;
	}

	@Override
	public void onClick(View v) {
		// Any tap while speech is playing stops it, even on another tale. A second tap is needed
		// to start a new one. Nothing is read until the voice data check has created the engine.
		if (TalesActivity.primaryTts == null)
			return;
		if (TalesActivity.primaryTts.isSpeaking())
			activity.stopReading();
		else
			activity.readTale(i);
	}
}
