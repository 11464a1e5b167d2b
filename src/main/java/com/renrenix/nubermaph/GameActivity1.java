/*
 * Runs the landscape game screen: it hands itself and the score and helms text views to View1, and
 * it owns the looping background music in m, which playAudio, stopAudio, pauseAudio and
 * resumeAudio share. stopAudio releases m and sets it to null so the next playAudio builds a fresh
 * player, which is how onPause and onResume cycle the music.
 */
package com.renrenix.nubermaph;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;

public class GameActivity1 extends Activity {
	MediaPlayer m;
	GameActivity1 activity = this;
	View1 view;
	TextView tvScore, tvHelms;
	
	String text = "";
	public void showToast(String s) {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onResume calls playAudio again right after onCreate; the null check there keeps a second
		// player from starting.
		playAudio();
		setContentView(R.layout.activity_game_activity1);
	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		tvScore = this.findViewById(R.id.tvScoreGame);
		Typeface font = Typeface.createFromAsset(this.getAssets(), "dark.ttf");
		tvScore.setTypeface(font);
		tvScore.setTextColor(Color.WHITE);
		view = this.findViewById(R.id.view1);
		view.setParentActivity(this);
		view.setScoreView(tvScore);
		
		tvHelms = this.findViewById(R.id.tvHelmsGame);
		tvHelms.setTypeface(font);
		view.setHelmsView(tvHelms);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.game_activity1, menu);
		return true;
	}
	
	/**
	 * Saves the score under "score", then plays the view's death sound and sleeps the calling
	 * thread 50 times 30 ms, about 1.5 seconds, before stopping that sound and the music.
	 */
	public void gotoScoreScreen(int score) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		sp.edit().putInt("score", score).commit();
		
		try{
		view.playAudioDie();
		
		for(int i = 0; i < 50; i++) {
			Thread.sleep(30);
		}
		view.stopAudioDie();
		
		stopAudio();
		}
		catch(InterruptedException ie){
			ie.printStackTrace();
		}
		
		
		// Sets show_inters, show_inter and finished_game to true, then opens MainActivity with
		// from_game; FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in
		// the task.
		sp.edit().putBoolean("show_inters", true).commit();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("from_game", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
	    sp.edit().putBoolean("show_inter", true).commit();
	    sp.edit().putBoolean("finished_game", true).commit();
	    
	    view.setGameOver(true);
	    
		startActivity(intent);
		finish();
	}
	
	public void playAudio() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean sound = sp.getBoolean("sound_active", true);
		// Creates a player only if none exists and "sound_active" is on, which it is when never
		// set; failures are only logged.
		if(m == null && sound) {
			try {
				m = MediaPlayer.create(this, R.raw.hinojibu);
				m.setLooping(true);
				m.setVolume(0.5f, 0.5f);
				m.start();
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}	
		}
		
	}
	
	public void stopAudio() {
		try {
			if(m != null) {
				if (m.isPlaying()) {
					m.stop();
				}
				m.release();
				m = null;
			}
			view.stopAudioDie();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		stopAudio();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		stopAudio();
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		playAudio();
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		
		view.setGameOver(true);
		startActivity(new Intent(this, MainActivity.class));
		
		super.onBackPressed();
	}
	public void pauseAudio() {
		if(m!=null) {
			try {
			m.pause();
			}
			catch(Exception e) {
				
			}
		}
	}
	/**
	 * After stopAudio m is null, so this does nothing; errors are ignored.
	 */
	public void resumeAudio() {
		if(m!= null) {
			try {
			m.start();
			}
			catch(Exception e) {
			}
		}
		
	}
}
