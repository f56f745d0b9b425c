/*
 * Toggles background music, choosing by whether a player exists rather than whether it is
 * currently playing.
 */
package com.quaranor.tales;

import android.view.View;

class MusicClickListener implements View.OnClickListener {
	final TalesActivity activity;

	MusicClickListener(TalesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        if (activity.musicPlayer != null)
        	activity.stopMusic();
        else
        	activity.startMusic();
	}
}
