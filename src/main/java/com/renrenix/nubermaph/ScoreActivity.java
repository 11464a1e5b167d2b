/*
 * Shows the result of the last game: it reads "score" and "maxscore" from the default preferences,
 * stores a new record, and shows both. Two background tasks start in onCreate. MyLoadingTaskScore
 * counts down on the Again button and keeps it disabled meanwhile. UpdateAsync uploads the best
 * score behind a dialog it dismisses, but only when the device is online and
 * GlobParams.spUpdatedMaxPuntKey says the score has not been sent yet. The buttons lead to the
 * top-score list, a new game, a share chooser or back, and the background music lives in m.
 */
package com.renrenix.nubermaph;

import Util.CallPhpServer;
import Util.GlobParams;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class ScoreActivity extends Activity {

	private MediaPlayer m;
	
	Button btnTopScores, btnExit, btnAgain;
	
	ScoreActivity activity = this;
	TextView tvScore, tvMaxScore, tvText, tvText2;
	
	private SharedPreferences sp;
	
	private ProgressDialog pd;
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Typeface font = Typeface.createFromAsset(this.getAssets(), "dark.ttf");
		
		setContentView(R.layout.activity_score);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		playAudio();
		btnTopScores = findViewById(R.id.buttonTop);
		btnTopScores.setTypeface(font);
		btnTopScores.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ScoreActivity.this, TopScoreActivity.class));
			}

	    });
		
		tvScore = this.findViewById(R.id.textViewScore);
		tvScore.setTypeface(font);
		tvMaxScore = this.findViewById(R.id.textViewBest);
		tvMaxScore.setTypeface(font);
		tvText = this.findViewById(R.id.tvScore);
		tvText.setTypeface(font);
		tvText.setTextColor(Color.WHITE);
		tvText2 = this.findViewById(R.id.textView2);
		tvText2.setTypeface(font);
		tvText2.setTextColor(Color.WHITE);
		
		sp = PreferenceManager.getDefaultSharedPreferences(activity);
		int score = sp.getInt("score", 0);
		int maxScore = sp.getInt("maxscore", 0);

		// A new record is saved and the uploaded flag cleared, so the upload below runs for it; an
		// equal score changes nothing. For example, score 40 with maxscore 30 stores 40 and shows
		// 40 in both views.
		if(score > maxScore) {
			sp.edit().putInt("maxscore", score).commit();
			sp.edit().putBoolean(GlobParams.spUpdatedMaxPuntKey, false).commit();
		}
			
		tvScore.setText(String.valueOf(score));
		tvMaxScore.setText(String.valueOf(Math.max(score, maxScore)));
		
		btnExit = this.findViewById(R.id.btnExit);
		btnExit.setTypeface(font);
		btnExit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Goes through this activity's onBackPressed, which stops the music before
				// finishing.
				activity.onBackPressed();
				
			}
		});
		
		btnAgain  = this.findViewById(R.id.btnAgain);
		btnAgain.setTypeface(font);
		btnAgain.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Starts a fresh game and finishes this screen so it is not left behind the new
				// one.
				Intent intent = new Intent(ScoreActivity.this, GameActivity1.class);
				startActivity(intent);
				finish();
			}
		});
		
		// Passes the five-second wait to the countdown, which keeps Again disabled until it ends.
		new MyLoadingTaskScore().execute(timeToWait);
		if(CallPhpServer.isOnline(this)) {
	    	// The dialog is non-cancelable and only UpdateAsync.onPostExecute dismisses it, so pd
	    	// must be assigned before that task starts.
	    	if(!sp.getBoolean(GlobParams.spUpdatedMaxPuntKey,false)) {
	    		try {
	    			pd = new ProgressDialog(this);
	    			pd.setTitle(getResources().getString(R.string.contactServer));
	    			pd.setMessage(getResources().getString(R.string.updating));
	    			pd.setIndeterminate(true);
	    			pd.setCancelable(false);
	    			pd.show();
		    		new UpdateAsync().execute();
		    		
		    	}
	    		catch(Exception e) {
	    			Log.d("com.renrenix.nubermaph","Error creating dialog");
	    		}
	    	}
	    }
		
		// Read once here and captured by the share listener.
		final String shareText1 = getResources().getString(R.string.shareText1);
		final String shareText2 = getResources().getString(R.string.shareText2);
		final String viewdIn = getResources().getString(R.string.viewdIn);
		
		Button btnShare = findViewById(R.id.buttonShare);
        btnShare.setTypeface(font);
        btnShare.setOnClickListener(new OnClickListener() {
               public void onClick(View v) {

               	Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                       shareIntent.setType("text/plain");
                       // Shares the best score, this game's included.
                       shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
                    		   shareText1 + " " + Math.max(score, maxScore)
                    		   + " " + shareText2 + viewdIn);
                       activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
               }
        });
        
        
	}
	
	/**
	 * Stops a player that is still playing, then creates and starts a new one on each call;
	 * onCreate and onResume both call it, so the music started in onCreate is replaced when
	 * onResume runs.
	 */
	public void playAudio() {
		if(m != null) {
			if (m.isPlaying()) {
				stopAudio();
			}
		}
		try {
			m = MediaPlayer.create(this, R.raw.ambiente);
			m.start();
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.score, menu);
		return true;
	}
	
	
	
	@Override
	public void onBackPressed() {
		// Stops the music before the activity ends.
		stopAudio();
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		stopAudio();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		stopAudio();
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		// onResume follows onRestart, so the player created here is replaced straight away by the
		// one onResume starts.
		playAudio();
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		playAudio();
		super.onResume();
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
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	
	/**
	 * textLoad holds the Again button's original label for the countdown to append to; timeToWait
	 * is the countdown's start value in seconds.
	 */
	String textLoad = "";
	private int timeToWait = 5;
	public class MyLoadingTaskScore extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected void onPreExecute() {
			// The label is captured before disabling so that each tick can show it with the
			// remaining count.
			textLoad = btnAgain.getText().toString();
			btnAgain.setEnabled(false);
			btnAgain.setClickable(false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... timeToWait) {
			// Sleeps one second before each report and counts from timeToWait down to 0 inclusive:
			// with 5 the button shows label+5 through label+0, six seconds in all.
			int ttw = timeToWait[0];
			while(ttw>=0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				publishProgress(ttw);
				ttw--;
			}
			
			return null;
		}
		

		@Override
		protected void onProgressUpdate(Integer... values) {
	    	btnAgain.setText(textLoad + values[0]);
	    	super.onProgressUpdate(values);
	    }

		@Override
		protected void onPostExecute(Void result) {
			// Restores the fixed tryAgain text, not textLoad, and re-enables the button.
			btnAgain.setText(R.string.tryAgain);
			btnAgain.setEnabled(true);
			btnAgain.setClickable(true);
			super.onPostExecute(result);
		}
	}
	public class UpdateAsync extends AsyncTask<Void, Void, Boolean> {


		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
		    		CallPhpServer cp = new CallPhpServer(activity);
		    		// Registers the user with the stored best score when the server does not know
		    		// the name; the name defaults to "user" when none is saved.
		    		boolean userExists = cp.checkUser(sp.getString("user", "user"));
		    		if(!userExists) {
		    			
		    			cp.insertUser(sp.getString("user", "user"),sp.getInt("maxscore", 0));
		    		}
		    		
		    		// Set only when the server took the score; otherwise the flag stays false and
		    		// the upload is tried again next time this screen opens.
		    		if(cp.updateScore(sp.getString("user", "defaultUser"),sp.getInt("maxscore", 0)))
		    			sp.edit().putBoolean(GlobParams.spUpdatedMaxPuntKey, true).commit();
		    		
	    	} catch (Exception e) {
				// Any failure returns false and leaves the uploaded flag false, so the next visit
				// tries again.
				Log.d("com.renrenix.nubermaph","Error updating data in ScoreActivity");
				return false;
			} 
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// pd always exists here because this task is started only after the dialog is shown.
			if(pd.isShowing()) {
				pd.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
