/*
 * Previews a speech rate each time the user releases the seek bar in the speech-rate dialog,
 * leaving the saved rate unchanged.
 */
package com.quaranor.tales;

import android.widget.SeekBar;

class RateSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SpeechRateClickListener speechRateClickListener;
	private final SeekBar rateSeekBar;

	RateSeekBarListener(SpeechRateClickListener speechRateClickListener, SeekBar rateSeekBar) {
		this.speechRateClickListener = speechRateClickListener;
		this.rateSeekBar = rateSeekBar;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
        // Same (progress + 50) / 200 mapping as the OK button; the other callbacks are empty, so
        // nothing plays while dragging.
        float speechRate = (((float) rateSeekBar.getProgress()) + 50) / 200;
        speechRateClickListener.activity.setSpeechRate(speechRate);
	}
}
