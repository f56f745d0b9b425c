package com.quaranor.tales;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Listener for the maker's button: opens the maker's page, with the list of its apps, in the store
 * that ShareClickListener links to.
 */
class QuaranorClickListener implements View.OnClickListener {
	final TalesActivity activity;

	QuaranorClickListener(TalesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Quaranor"));
        // If no app can open the page, nothing happens; the exception is ignored.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
	}
}
