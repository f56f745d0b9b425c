package com.quaranor.tales;

import android.view.View;

/**
 * Toggles reading for the tale at the given index.
 */
class TaleClickListener implements View.OnClickListener {
	final TalesActivity activity;
	private final int index;

	TaleClickListener(TalesActivity activity, int index) {
		this.activity = activity;
		this.index = index;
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
			activity.readTale(index);
	}
}
