package com.quaranor.tales;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

/**
 * Listener for share button: opens a chooser to share a message and the store link for this app.
 */
class ShareClickListener implements View.OnClickListener {
	final TalesActivity activity;
	
	ShareClickListener(TalesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.sharemsg) + " " + "https://play.google.com/store/apps/details?id=com.quaranor.tales");
        intent.setType("text/plain");
        // If no app can handle the share, nothing happens; the exception is ignored.
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.share)));
        } catch (ActivityNotFoundException e) {
        }
	}
}
