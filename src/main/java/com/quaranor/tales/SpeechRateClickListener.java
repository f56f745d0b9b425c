/*
 * Opens a speech-rate dialog whose seek bar starts at the saved rate and whose cancel, OK and seek
 * bar listeners reach the activity through this object.
 */
package com.quaranor.tales;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

class SpeechRateClickListener implements View.OnClickListener {
	final TalesActivity activity;

	SpeechRateClickListener(TalesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
    	View dialogView = activity.inflater.inflate(R.layout.speechratedialog, null);
        alertDialogBuilder.setView(dialogView);
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.setCancelable(true);
	    dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().gravity=Gravity.CENTER;

	    // Back or an outside touch closes the dialog without calling this listener.
	    dialogView.findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this, dialog));

	    SeekBar rateSeekBar = dialogView.findViewById(R.id.rate);
	    rateSeekBar.setOnSeekBarChangeListener(new RateSeekBarListener(this, rateSeekBar));
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
	    float speechRate = settings.getFloat("speechrate", 0.9f);
	    // Reverses the (progress + 50) / 200 mapping, so the default 0.9 gives 130; the seek bar's
	    // progress callback is empty, so this plays no preview.
	    rateSeekBar.setProgress(Math.round((speechRate * 200) - 50));
	    
	    dialogView.findViewById(R.id.ok).setOnClickListener(new RateOkClickListener(this, rateSeekBar, dialog));
	    dialog.show();
	}
}
