/*
 * Restores the saved speech rate on the primary engine and closes the speech-rate dialog,
 * discarding whatever rate the seek bar was last dragged to.
 */
package com.quaranor.tales;

import android.app.Dialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final SpeechRateClickListener speechRateClickListener;
	private final Dialog dialog;

	CancelClickListener(SpeechRateClickListener speechRateClickListener, Dialog dialog) {
		this.speechRateClickListener = speechRateClickListener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
        speechRateClickListener.activity.applySpeechRate();
        dialog.dismiss();
	}
}
