/*
 * Shows three tales as a list and reads a tapped tale aloud through the primary text-to-speech
 * engine, sentence by sentence, with looping background music and animated clouds. onCreate builds
 * the list and starts a voice data check; both engines are created only when onActivityResult sees
 * it pass, so the tap and rate handlers first check for a missing engine. The secondary engine
 * only previews rates from the dialog, while the saved rate lives in shared preferences under
 * "speechrate".
 */
package com.quaranor.tales;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.BreakIterator;
import java.util.Locale;

public class TalesActivity extends Activity implements TextToSpeech.OnUtteranceCompletedListener {
	/**
	 * The three arrays are parallel by tale index; taleImages.length drives both the list built in
	 * onCreate and the reset loop in stopReading.
	 */
	private static final int[] taleImages = {R.drawable.tale1, R.drawable.tale2, R.drawable.tale3};
	private static final int[] taleTitles = {R.string.title1, R.string.title2, R.string.title3};
	private static final int[] taleTexts = {R.string.tale1, R.string.tale2, R.string.tale3};
	LayoutInflater inflater;
	Locale locale;
	/**
	 * Static, so every instance of the activity shares it; the next passing voice data check
	 * replaces it.
	 */
	public static TextToSpeech primaryTts;
	TextToSpeech secondaryTts;
	MediaPlayer musicPlayer;
	/**
	 * Also static and sized to the tale count; onCreate fills each slot with the current
	 * instance's tale view, and stopReading needs every slot filled.
	 */
	private static final View[] taleViews = new View[taleImages.length];

	/** Stops reading and resets all tale indicators. */
	final void stopReading() {
		for (int i = 0; i < taleImages.length; i++) {
			View tale = taleViews[i];
			tale.findViewById(R.id.taleoff).setVisibility(View.VISIBLE);
			tale.findViewById(R.id.taleon).setVisibility(View.GONE);
		}
		if (secondaryTts != null && secondaryTts.isSpeaking())
			secondaryTts.stop();
		if (primaryTts != null && primaryTts.isSpeaking())
			primaryTts.stop();
	}
	
	/** Reads a tale.
	 * 
	 * @param index
	 */
	void readTale(int index) {
		stopReading();
		// index must be within the tale arrays; any other value throws here, after stopReading has
		// already run.
		String title = getResources().getString(taleTitles[index]);
		String tale = getResources().getString(taleTexts[index]);
		// QUEUE_FLUSH drops anything still queued, then each sentence is appended with QUEUE_ADD
		// so the engine reads them in order after the title.
		primaryTts.speak(title, TextToSpeech.QUEUE_FLUSH, null);
		BreakIterator boundary = BreakIterator.getSentenceInstance(locale);
		boundary.setText(tale);
		int cut = boundary.first();
		int prevCut = boundary.first();
		// Each pass speaks the text between two successive sentence boundaries; for "A b. C d."
		// boundaries 0, 5 and 9 give "A b. " and "C d.". An empty tale yields DONE at once.
		while((cut = boundary.next()) != BreakIterator.DONE) {
			primaryTts.speak(tale.substring(prevCut, cut), TextToSpeech.QUEUE_ADD, null);
			prevCut = cut;
		}
		taleViews[index].findViewById(R.id.taleoff).setVisibility(View.GONE);
		taleViews[index].findViewById(R.id.taleon).setVisibility(View.VISIBLE);
	}
	
	/** Applies the speech rate */
	final void applySpeechRate() {
		// Reads the rate back from preferences, defaulting to 0.9 like the dialog, so a value
		// saved by the OK button takes effect here.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		float speechRate = settings.getFloat("speechrate", 0.9f);
		// Before the voice data check passes there is no engine; it takes the saved rate when created.
		if (primaryTts != null)
			primaryTts.setSpeechRate(speechRate);
	}
	
	/** Starts background music. */
	final void startMusic() {
        // A new player is created on each call; onResume calls this every time the activity
        // returns, after stopMusic in onPause has released the previous one.
        musicPlayer = MediaPlayer.create(this, R.raw.music);
        musicPlayer.setLooping(true);
		musicPlayer.setVolume(0.85f, 0.85f);
        musicPlayer.start();
        ((ImageView) findViewById(R.id.music)).setImageResource(R.drawable.musicon);
	}
	
	/** Stops background music. */
	final void stopMusic() {
        // Without a player only the icon changes; releasing and nulling the player is what
        // MusicClickListener reads as music being off.
        if (musicPlayer != null) {
        	if (musicPlayer.isPlaying())
        		musicPlayer.pause();
        	musicPlayer.release();
        	musicPlayer = null;
        }
        ((ImageView) findViewById(R.id.music)).setImageResource(R.drawable.musicoff);
	}

    /** Sets temporarily a new speech rate.
     * 
     * @param newSpeechRate
     */
    public void setSpeechRate(float newSpeechRate) {
    	// Only the secondary engine changes, so the tales keep the saved rate until OK is pressed.
    	// Nothing is previewed before the voice data check has created the engine.
    	if (secondaryTts == null)
    		return;
    	// The rate is set before speaking so the preview of the app name uses it; QUEUE_FLUSH cuts
    	// off an earlier preview when the bar is released again.
    	secondaryTts.setSpeechRate(newSpeechRate);
    	secondaryTts.speak(getResources().getString(R.string.app_name), TextToSpeech.QUEUE_FLUSH, null);
    }
    
	/** Sets up speech if the voice data check passed, otherwise asks to install it */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10 is the request code passed with the voice data check in onCreate.
		if (requestCode == 10) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				locale = new Locale(getResources().getConfiguration().locale.getISO3Language());
				primaryTts = new TextToSpeech(this, new PrimaryTtsInitListener(TalesActivity.this));
                primaryTts.setOnUtteranceCompletedListener(this);
                Log.e(getClass().getName(), "LANGUAGE: " + getResources().getConfiguration().locale.getISO3Language());
                // Runs after primaryTts is assigned, so the saved rate reaches the new engine
                // instead of being skipped by the null check.
                applySpeechRate();
                primaryTts.setLanguage(locale);
				secondaryTts = new TextToSpeech(this, new SecondaryTtsInitListener(TalesActivity.this));
				secondaryTts.setLanguage(locale);
			} else {
				// Without passing voice data neither engine is created, so taps and rate changes
				// do nothing until the activity is created again and its check passes.
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as a window feature can't be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.main);
        
        findViewById(R.id.shareapp).setOnClickListener(new ShareClickListener(TalesActivity.this));
        findViewById(R.id.quaranor).setOnClickListener(new QuaranorClickListener(TalesActivity.this));
        
        inflater = getLayoutInflater();
        
        findViewById(R.id.talkspeed).setOnClickListener(new SpeechRateClickListener(TalesActivity.this));
        
        // Each tale view starts with its "on" indicator hidden and gets a click listener carrying
        // its index, which TaleClickListener passes to readTale.
        for(int i = 0; i < taleImages.length; i++) {
        	View tale = inflater.inflate(R.layout.taleitem, null);
        	((ImageView)tale.findViewById(R.id.image)).setImageResource(taleImages[i]);
        	((TextView)tale.findViewById(R.id.title)).setText(getResources().getString(taleTitles[i]));
        	tale.findViewById(R.id.title).setSelected(true);
        	tale.findViewById(R.id.taleon).setVisibility(View.GONE);
        	taleViews[i] = tale;
        	tale.setOnClickListener(new TaleClickListener(TalesActivity.this, i));
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = 10;
            tale.setLayoutParams(params);
            ((LinearLayout) findViewById(R.id.tales)).addView(tale);
        }

		/** Checks speech data availability */
        Intent checkIntent = new Intent();
        // The result comes back in onActivityResult under request code 10; until then both engines
        // are null.
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, 10);
        
	    // Every cloud gets its own Animation instance because the start offset belongs to the
	    // instance; offsets step by 3000 ms, so clouds n starts (n − 1) × 3000 ms in, clouds12 at
	    // 33000.
	    Animation clouds1Animation = AnimationUtils.loadAnimation(TalesActivity.this, R.anim.cloudsmovement);
        findViewById(R.id.clouds1).startAnimation(clouds1Animation);
	    Animation clouds2Animation = AnimationUtils.loadAnimation(TalesActivity.this, R.anim.cloudsmovement);
        clouds2Animation.setStartOffset(3000);
        findViewById(R.id.clouds2).startAnimation(clouds2Animation);
	    Animation clouds3Animation = AnimationUtils.loadAnimation(TalesActivity.this, R.anim.cloudsmovement);
        clouds3Animation.setStartOffset(6000);
        findViewById(R.id.clouds3).startAnimation(clouds3Animation);
	    Animation clouds4Animation = AnimationUtils.loadAnimation(TalesActivity.this, R.anim.cloudsmovement);
        clouds4Animation.setStartOffset(9000);
        findViewById(R.id.clouds4).startAnimation(clouds4Animation);
	    Animation clouds5Animation = AnimationUtils.loadAnimation(TalesActivity.this, R.anim.cloudsmovement);
        clouds5Animation.setStartOffset(12000);
        findViewById(R.id.clouds5).startAnimation(clouds5Animation);
	    Animation clouds6Animation = AnimationUtils.loadAnimation(TalesActivity.this, R.anim.cloudsmovement);
        clouds6Animation.setStartOffset(15000);
        findViewById(R.id.clouds6).startAnimation(clouds6Animation);
	    Animation clouds7Animation = AnimationUtils.loadAnimation(TalesActivity.this, R.anim.cloudsmovement);
        clouds7Animation.setStartOffset(18000);
        findViewById(R.id.clouds7).startAnimation(clouds7Animation);
	    Animation clouds8Animation = AnimationUtils.loadAnimation(TalesActivity.this, R.anim.cloudsmovement);
        clouds8Animation.setStartOffset(21000);
        findViewById(R.id.clouds8).startAnimation(clouds8Animation);
	    Animation clouds9Animation = AnimationUtils.loadAnimation(TalesActivity.this, R.anim.cloudsmovement);
        clouds9Animation.setStartOffset(24000);
        findViewById(R.id.clouds9).startAnimation(clouds9Animation);
	    Animation clouds10Animation = AnimationUtils.loadAnimation(TalesActivity.this, R.anim.cloudsmovement);
        clouds10Animation.setStartOffset(27000);
        findViewById(R.id.clouds10).startAnimation(clouds10Animation);
	    Animation clouds11Animation = AnimationUtils.loadAnimation(TalesActivity.this, R.anim.cloudsmovement);
        clouds11Animation.setStartOffset(30000);
        findViewById(R.id.clouds11).startAnimation(clouds11Animation);
	    Animation clouds12Animation = AnimationUtils.loadAnimation(TalesActivity.this, R.anim.cloudsmovement);
        clouds12Animation.setStartOffset(33000);
        findViewById(R.id.clouds12).startAnimation(clouds12Animation);

        findViewById(R.id.music).setOnClickListener(new MusicClickListener(TalesActivity.this));
    }
    
    @Override
    protected void onPause() {
    	// Reading and music stop on every pause, so returning to the app starts music again but
    	// not the tale.
    	stopReading();
        stopMusic();
    	/** Shut down the speech engines when the activity is finishing or recreated, as on rotation,
    	 * since the new activity creates its own after its voice data check */
    	if (isFinishing() || isChangingConfigurations()) {
    		if (secondaryTts != null)
    			secondaryTts.shutdown();
    		if (primaryTts != null)
    			primaryTts.shutdown();
    	}
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	startMusic();
    }
    
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// Called by the primary engine when an utterance finishes; it resets every indicator and
		// stops both engines.
		stopReading();
	}
}
