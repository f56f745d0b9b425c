/*
 * Saves the seek bar's rate on OK, applies it to the primary engine and closes the speech-rate
 * dialog.
 */
package com.quaranor.tales;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

class RateOkClickListener implements View.OnClickListener {
	final SpeechRateClickListener speechRateClickListener;
	private final SeekBar rateSeekBar;
	private final Dialog dialog;

	RateOkClickListener(SpeechRateClickListener speechRateClickListener, SeekBar rateSeekBar, Dialog dialog) {
		this.speechRateClickListener = speechRateClickListener;
		this.rateSeekBar = rateSeekBar;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
	    // Maps progress p to (p + 50) / 200, the inverse of the mapping used when the dialog
	    // opens; progress 130 gives 0.9 and progress 0 gives 0.25.
	    float speechRate = (((float) rateSeekBar.getProgress()) + 50) / 200;
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(speechRateClickListener.activity);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putFloat("speechrate", speechRate);
	    // commit writes before returning, so applySpeechRate below already reads the new value.
	    editor.commit();
	    speechRateClickListener.activity.applySpeechRate();
	    dialog.dismiss();
	}
}
