/*
 * Main menu screen of a landscape game. On creation it promotes the last stored score to the
 * stored maximum, makes sure a language, id and generated user name exist in default
 * SharedPreferences, and registers the player with a remote server through CallPhpServer. It wires
 * taps that start GameActivity1, open the rename, best-score and ranking dialogs, share text and
 * toggle sound. Several AsyncTask subclasses do the server work off the main thread and write
 * their results back into the same preferences and views, so keys such as "user", "maxscore" and
 * "sound_active" must keep one meaning everywhere. Ambient music starts in onResume and is
 * released on pause, back and destroy.
 */
package com.renrenix.nubermaph;

import Util.AsynkTasks;
import Util.CallPhpServer;
import Util.CustomAdapterScore;
import Util.GlobParams;
import Util.User;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class MainActivity extends Activity {
	/**
	 * Log tag used by every Log.d call in this class.
	 */
	public final static String tag = "com.renrenix.nubermaph";
	
	//Testing
	public static boolean TESTING = false;
	
    public static final String adUnitBanner = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	

	TextView buttonStart;
	private TextView tvUser, tvScore;
	private ProgressDialog pd;
	private MediaPlayer m;
	
	/**
	 * Points at this activity and is set again in onResume; the inner tasks and listeners use it
	 * as their Context.
	 */
	Activity activity;
	/**
	 * Original start-button label, captured before the countdown so each progress tick can append
	 * the remaining seconds to it.
	 */
	private String textLoad = "";
	String username = "";
	private int userScore = 0;
	/**
	 * Countdown start handed to myLoadingTask; with 1 the loop runs for i = 1 and i = 0, so it
	 * sleeps about two seconds in total.
	 */
	int timeToSleep = 1;
	public static final String TYPEFACE = "dark.ttf";

	String lang = "es";
	private SoundPool soundpool;
	int trumpet_id, applause_id;
	int MAX_CLICKS = 5;

	SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Holds at most 3 simultaneous streams on the music stream; the two sounds loaded here are
		// played by the score and ranking dialogs and released in onDestroy.
		soundpool = new SoundPool(3, AudioManager.STREAM_MUSIC , 0);
		trumpet_id=	soundpool.load(this, R.raw.medieval, 0);
		applause_id = soundpool.load(this, R.raw.applause, 0);
		
		sp = PreferenceManager.getDefaultSharedPreferences(activity);	
		// Reset to 0 on every creation of this screen.
		sp.edit().putLong("app_opened", 0).commit();
		
		int maxVal = sp.getInt("maxscore", 0);
		int sharedPuntuacion = sp.getInt("score", 0);
		
		// A last score above the stored maximum becomes the new maximum, and the server-sync flag
		// is cleared so that UpdateAsync, started further down, pushes it. Example: maxscore 120
		// and score 150 give maxscore 150, the flag false and the celebration dialog.
		if(sharedPuntuacion > maxVal)
		{
			Log.d(tag, "Pending score update");
			// Actualizamos el nuevo máximo
			sp.edit().putInt("maxscore", sharedPuntuacion).commit();
		

			// Actualizamos servidor
			sp.edit().putBoolean(GlobParams.spUpdatedMaxPuntKey, false).commit();
			
			showDialogNewScore();
		}
		
		// Runs only while no uid is stored, so language and id are set once on first launch.
		if(sp.getString("uid", "") == "")
		{
			setLangAndUID();
		}
		setUsername();
		
		if(CallPhpServer.isOnline(this))
		{
			// The insert is tried on every online start until "usersaved" reads true.
			if(!sp.getBoolean("usersaved", false))  // No existe
			{
				Log.d(tag, "Inserting new user");
				new AsynkTasks.insertNewUser(this).execute();
			}			
		}
			
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		setContentView(R.layout.activity_main);
		
		buttonStart = this.findViewById(R.id.buttonStart);
	
		Typeface face1= Typeface.createFromAsset(getAssets(), TYPEFACE);
		
		this.tvUser = this.findViewById(R.id.textViewUser);
		this.tvUser.setTypeface(face1);
		// Shows the stored name, or "no-name" when none is stored; the first progress update of
		// myLoadingTask then replaces it with the username field.
		this.tvUser.setText(sp.getString("user", "no-name"));
		
		this.tvScore = this.findViewById(R.id.textViewScore);
		this.tvScore.setTypeface(face1);
		
		LinearLayout userLayout = this.findViewById(R.id.linear_user);
		// The user row and the pencil icon both open the rename flow, which first checks
		// connectivity.
		userLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeUserName();				
			}
		});
		
		ImageView pencilView = this.findViewById(R.id.pencilView);
		pencilView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeUserName();				
			}
		});
		
		buttonStart.setTypeface(face1);
		final LinearLayout buttonStartLayout = findViewById(R.id.layout_start);
		buttonStartLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent startIntent = new Intent(getBaseContext(), GameActivity1.class);
				// finish() removes this menu instance, so coming back from the game needs a new
				// start of MainActivity, which may carry the "from_game" extra read at the end of
				// onCreate.
				startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(startIntent);
				finish();
			}
		}); 
		
		final LinearLayout bLayout = findViewById(R.id.buttonRank);
		TextView tv_top = findViewById(R.id.tv_top);
		tv_top.setTypeface(face1);
		bLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The ranking is fetched only when online; otherwise a toast explains why nothing
				// opens.
				if(CallPhpServer.isOnline(MainActivity.this))
				{
					AsyncTaskLoadList asEx = new AsyncTaskLoadList(activity);
					asEx.execute();
				}
				else
					Toast.makeText(getBaseContext(), R.string.noConnection, Toast.LENGTH_LONG).show();
				
				
			}

		});
		
		LinearLayout showScore = this.findViewById(R.id.layout_score);
		showScore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialogNewScore();
			}
		});
		
		// Disables the start row and shows a progress dialog until the countdown ends.
		new myLoadingTask().execute(timeToSleep);	
		
		ImageView shareButton = findViewById(R.id.buttonShare);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				String shareMessage = activity.getResources().getString(R.string.viewdInClean);
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
			}
		});
		
		// Actualizar máxima puntuación en el server
		if(CallPhpServer.isOnline(this))
		{
			// A missing flag reads as false, so on first run the score is always sent.
			boolean update = sp.getBoolean(GlobParams.spUpdatedMaxPuntKey, false);
			if(!update) // Si no se actualizó el último resultado en el servidor
			{
				// Actualizar sp y aplicar cambios al servidor
				try
				{
					UpdateAsync updAsync = new UpdateAsync();
					updAsync.execute();
				}
				catch(Exception e){Log.d(tag, "Error creating dialog");}
			}
		}
		
		// Local variable shadowing the field; both refer to the same default preferences.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		long lastTime = sp.getLong("lastClick", 0);
		// The click counter resets when more than 180000 ms (3 minutes) have passed since the last
		// click; Math.abs also covers a clock set backwards. A missing "lastClick" reads as 0,
		// which gives a huge gap and a reset.
		long gap = Math.abs(System.currentTimeMillis() - lastTime);
		if(gap > 180000)
			sp.edit().putInt("currentClicks", 0).commit();
		
		
		final ImageView icon_sound = findViewById(R.id.button_sound);
		icon_sound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning sound off stops the music at once; turning it on only flips the flag and
				// icon, and music starts again at the next onResume through playAudio.
				if(sp.getBoolean("sound_active", true))
				{
					sp.edit().putBoolean("sound_active", false).commit();
					icon_sound.setImageDrawable(getResources().getDrawable(R.drawable.sound2));
					stopAudio();
				}
				else
				{
					sp.edit().putBoolean("sound_active", true).commit();
					icon_sound.setImageDrawable(getResources().getDrawable(R.drawable.sound));					
				}
			}
		});
		
		// The icon starts from the stored state, and a missing key counts as sound on.
		if(!sp.getBoolean("sound_active", true))
			icon_sound.setImageDrawable(getResources().getDrawable(R.drawable.sound2));
		
		try
		{
			if(getIntent() != null)
			{
				Intent thisIntent = getIntent();
				Bundle extras = thisIntent.getExtras();
				if(extras != null)
				{
					// The "from_game" extra is only logged.
					boolean fromGame = extras.getBoolean("from_game", false);
					if(fromGame)
					{
						Log.d(tag, "Coming from game!!");
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public void changeUserName()
	{
		// Renaming is a server operation, so the dialog opens only with a connection.
		if(CallPhpServer.isOnline(this))
		{
			showDialogChangeName();
		}
		else
			Toast.makeText(getBaseContext(), R.string.noConnection, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Shows the stored maximum in a dialog whose OK row shares it as text, plays applause when
	 * sound is on, and hands the dialog to loadBannerAd.
	 */
	public void showDialogNewScore()
	{
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.custom_dialog_new_score);
		dialog.setCanceledOnTouchOutside(true); 
		Typeface face1 = Typeface.createFromAsset(getAssets(), TYPEFACE);
		TextView tv_title = dialog.findViewById(R.id.title);
		tv_title.setTypeface(face1);
		final TextView tv_score = dialog.findViewById(R.id.tv_score);
		tv_score.setTypeface(face1);
		tv_score.setText(String.valueOf(sp.getInt("maxscore", 0)));
		TextView tv_save = dialog.findViewById(R.id.tv_save);
		tv_save.setTypeface(face1);
		LinearLayout ok = dialog.findViewById(R.id.layout_ok);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// Example: with maxscore 150 the text is new_score_share, " ** 150 ** ",
				// new_score_share2, a blank line, then viewdInClean.
				String shareMessage = activity.getResources().getString(R.string.new_score_share)
							    + " ** " + sp.getInt("maxscore", 0) + " ** "
							    + activity.getResources().getString(R.string.new_score_share2)
								+ "\n\n"
								+ activity.getResources().getString(R.string.viewdInClean);
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.d(tag, "Called ondismiss dialog listener");
				
			}
		});
		
		View dialogClose = dialog.findViewById(R.id.close_dialog);
		dialogClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					if(dialog != null)
						dialog.dismiss();
				}catch(Exception e){}				
			}
		});
		
		dialog.show();
		try
		{			
			if ( sp.getBoolean("sound_active", true))
				soundpool.play(applause_id, 0.4f, 0.4f, 0, 0, 1.0f);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		loadBannerAd(dialog);
	}
	
	public void showDialogChangeName()
	{
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.custom_dialog_change_name);
		dialog.setCanceledOnTouchOutside(true); 
		Typeface face1 = Typeface.createFromAsset(getAssets(), TYPEFACE);
		TextView title = dialog.findViewById(R.id.title);
		title.setTypeface(face1);
		final EditText user_name = dialog.findViewById(R.id.user_name);
		// Prefilled with the current username so an untouched save is detected below.
		user_name.setText(username);
		TextView tv_save = dialog.findViewById(R.id.tv_save);
		tv_save.setTypeface(face1);
		LinearLayout ok = dialog.findViewById(R.id.layout_ok);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newUser = user_name.getText().toString();
				// Names with illegal characters are rejected with a toast, and the dialog stays
				// open for another try.
				if(GlobParams.containsIllegals(newUser))
				{
					Toast.makeText(getBaseContext(), R.string.invalidChars, Toast.LENGTH_LONG).show();
				}
				else
				{
					// An unchanged name skips the server. The progress dialog is created before
					// the task so that AsyncTaskServer.onPostExecute has a pd to dismiss.
					if(!newUser.equals(username))
					{
						loadProgressDialog();
						AsyncTaskServer async = new AsyncTaskServer();
						async.execute(newUser);					
					}
					dialog.dismiss();
				} 
			}
		});
		
		View dialogClose = dialog.findViewById(R.id.close_dialog);
		dialogClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					if(dialog != null)
						dialog.dismiss();
				}catch(Exception e){}				
			}
		});
		
		dialog.show();
		
	}
	
	public void playAudio()
	{
		try
		{
			// Creates a player only when none exists and sound is enabled, so repeated onResume
			// calls never start a second player.
			if(this.m == null && sp.getBoolean("sound_active", true)){
				m = MediaPlayer.create(this, R.raw.ambiente);
				m.start();
			}
		}catch(Exception e){
			e.printStackTrace();
			}
	}
	public void stopAudio()
	{
		try
		{
			// The player is stopped if playing, released and nulled so that playAudio can build a
			// fresh one.
			if(this.m != null)
			{
				if(this.m.isPlaying())
					this.m.stop();
				this.m.release();
				this.m = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		stopAudio();
		try
		{
			// Frees both loaded sounds; the dialogs must not play after this.
			if(soundpool != null)
				soundpool.release();
		}catch(Exception e){}
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		stopAudio();
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
	
		activity = this;
		// Refreshes the preferences and the score label on every return, so a maximum written
		// while away shows up.
		if(this.sp == null)
			this.sp = PreferenceManager.getDefaultSharedPreferences(this);
		playAudio();
		int score = sp.getInt("maxscore", 0);
		tvScore.setText(String.valueOf(score));
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		stopAudio();
		super.onBackPressed();
	}
	
	public void setUsername()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		try
		{
			// Cached for myLoadingTask, which shows it in its first progress update.
			userScore = sp.getInt("maxscore", 0); 
		}catch(Exception e){sp.edit().putInt("maxscore", 0).commit();}
		 
		try
		{ 
			username = sp.getString("user", "defaultUser");
			// A generated name is "bee-" plus the first 8 characters of a random UUID, such as
			// "bee-1a2b3c4d"; it is read back so the field matches what was stored.
			if(username.equals("defaultUser"))
			{
				String uid = "bee-" + UUID.randomUUID().toString().substring(0, 8);
				sp.edit().putString("user", uid).commit();
				username = sp.getString("user", "defaultUser");
			}
			
			boolean nameInsertedInDb = sp.getBoolean(GlobParams.nameInsertedDbKey, false);
			// Server registration happens once: the flag is set only after a successful insert. If
			// checkUser reports the name as existing, the flag stays false and the check repeats
			// on the next start.
			if(CallPhpServer.isOnline(this) && !nameInsertedInDb)
			{
				if(!new CallPhpServer(activity).checkUser(username))				
				{
					if(new CallPhpServer(activity).insertUser(username, sp.getInt("maxscore", 0)))
						sp.edit().putBoolean(GlobParams.nameInsertedDbKey, true).commit();
				}
			}
			
		}
		catch(Exception e)
		{
			// Any failure above stores "unidUser-" plus a number from 0 to 99998 plus
			// GlobParams.getRandomChar().
			String uid = "unidUser-" + new Random().nextInt(99999) + GlobParams.getRandomChar();
			sp.edit().putString("user", uid).commit();
		}
	}
	
	public void move_views(int margin_top)
	{
		// Replaces the container's layout params with a zero-margin copy aligned to the parent
		// bottom.
		RelativeLayout layout = findViewById(R.id.layoutContainer);
		ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(layout.getLayoutParams());     
		margin.setMargins(0, 0, 0, 0);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(margin);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.setLayoutParams(lp);		
	}
	
	public void setLangAndUID()
	{
		lang = Locale.getDefault().getLanguage();
		sp = PreferenceManager.getDefaultSharedPreferences(activity);
		
		// Stores "es" when the device language starts with "es" and "en" for every other language.
		if(lang.substring(0,2).equals("es"))
			sp.edit().putString("language", lang.substring(0,2)).commit();
		else
			sp.edit().putString("language", "en").commit();
		
		if(sp.getString("uid", "") == "")
		{
			// The first 18 characters of a random UUID string, which are three hex groups joined
			// by two hyphens.
			String sU = UUID.randomUUID().toString().substring(0, 18);
			sp.edit().putString("uid", sU).commit();
			Log.d(tag, "User new id: " + sU);
		}
		
		sp.edit().putBoolean("gameFinished", false).commit();
		
		username = sp.getString("user", "defaultUser");
		if(username.equals("defaultUser"))
		{
			// Same name generation as in setUsername, so whichever runs first creates the name and
			// the other keeps it.
			String uid = "bee-" + UUID.randomUUID().toString().substring(0, 8);
			sp.edit().putString("user", uid).commit();
			username = sp.getString("user", "defaultUser");
		}
	}
	
	public void loadProgressDialog()
	{
		try
		{
			// Stored in the shared pd field that myLoadingTask and AsyncTaskServer dismiss; a
			// failure here is ignored and leaves the previous pd in place.
			pd = new ProgressDialogEx(this);
			pd.setMessage(getResources().getString(R.string.working));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.setIndeterminateDrawable(getResources().getDrawable(
					R.drawable.progress_icon_drawable));
			pd.show();
		}catch(Exception e){}
	}
	
	public int getUserClicks()
	{
		// Returns the clicks counted since the last pause of more than 3 minutes, clearing the
		// stored count first when that pause has passed.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		long lastTime = sp.getLong("lastClick", 0);
		long gap = Math.abs(System.currentTimeMillis() - lastTime);
		if(gap > 180000)
		{
			sp.edit().putInt("currentClicks", 0).commit();
		}
		return sp.getInt("currentClicks", 0);
	}
	
	public void addUserClick()
	{
		// Each click increments the count and restarts the 3-minute window. Clicks at 0, 2 and 4
		// minutes give 3; a check at 8 minutes gives 0.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		sp.edit().putInt("currentClicks", sp.getInt("currentClicks", 0) + 1).commit();
		sp.edit().putLong("lastClick", System.currentTimeMillis()).commit();
	}
	
	/**
	 * Renames the player on the server; doInBackground returns 2 on success and 1 otherwise.
	 */
	public class AsyncTaskServer extends AsyncTask<String, Integer, Integer> {

		String newUser;
		boolean state = false;
		boolean found = false;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Integer doInBackground(String... user) {

			newUser = user[0];
			// When the stored name exists on the server it is renamed; otherwise the new name is
			// inserted with the current maximum score.
			if (new CallPhpServer(activity).checkUser(sp.getString("user",
					"user"))) // si existe un usuario con ese nombre
			{
				if(new CallPhpServer(activity).updateUser(
						sp.getString("user", "user"), newUser))
				{
					return 2; // correcto
				}
			}
			else
			{
				// creamos un nuevo usuario con el nombre
				if(new CallPhpServer(activity).insertUser(newUser, sp.getInt("maxscore", 0)))
				{
					return 2;
				}
			}
			return 1; // no permitido
		}

		protected void onPostExecute(Integer result) {
			// Runs on the UI thread: 1 shows the name-taken toast, and 2 stores the new name in
			// preferences, the field and the label.
			if (result == 1)
				Toast.makeText(getBaseContext(), R.string.userExists,
						Toast.LENGTH_LONG).show();
			else if (result == 3)
				Toast.makeText(getBaseContext(), R.string.errorServer,
						Toast.LENGTH_LONG).show();
			else if(result == 2)
			{
				// Hemos Cambiado el nombre vamos a actualizar el sp y el textView
				sp.edit().putString("user", newUser).commit();
				username = newUser;
				tvUser.setText(username);
				
			}
			super.onPostExecute(result);
			if(pd.isShowing())
				pd.dismiss();
		}
	}
	
	public class myLoadingTask extends AsyncTask<Integer, Integer, Void>
	{
		@Override
		protected void onPreExecute() 
		{
			loadProgressDialog();
			// Captured before any tick so the countdown appends to the original label, not to an
			// earlier "label1".
			textLoad = buttonStart.getText().toString();
			MainActivity.this.findViewById(R.id.layout_start).setClickable(false);
			super.onPreExecute();
		}	
		
		@Override
		protected Void doInBackground(Integer... secs) 
		{					
			// 30 is a marker that makes onProgressUpdate refresh the user labels instead of the
			// countdown; countdown values run from secs[0] down to 0, so secs[0] must stay below
			// 30.
			publishProgress(30);
			// Actualizarlo en el servidor
			if(sp.getBoolean(GlobParams.spUpdatedMaxPuntKey, false) && CallPhpServer.isOnline(activity))
			{
				CallPhpServer cPhp = new CallPhpServer(activity);
				cPhp.updateScore(sp.getString("user", "user"), sp.getInt("maxscore", 0));
			}
			
			// With secs[0] = 1: sleep, publish 1, sleep, publish 0, so the label shows "…1" then
			// "…0" before onPostExecute restores the start text.
			for(int i = secs[0]; i >= 0; i--)
			{
				try 
				{
					Thread.sleep(1000);
				} 
				catch (InterruptedException e) 
				{			
					e.printStackTrace();
				}	
				publishProgress(i);
				
			}
		
			return null;
		}
		
		protected void onProgressUpdate(Integer... val)
		{
			
			if(val[0] != 30) // Si no son datos de usuario
			{
				buttonStart.setText(textLoad + val[0]);
			}
			else
			{
				tvScore.setText(String.valueOf(userScore));
				tvUser.setText(username);
			}
			super.onProgressUpdate(val);
		}
		
		protected void onPostExecute( Void result ) 
		{
			// Re-enables the start row that onPreExecute disabled, then drops the progress dialog
			// and restores the label.
			MainActivity.this.findViewById(R.id.layout_start).setClickable(true);
			try
			{
				if (pd != null && pd.isShowing())
					pd.dismiss();
			}catch(Exception e){}
			buttonStart.setText(R.string.start);
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Loads the ranking in the background and shows it in a list dialog; the Activity is passed in
	 * because the task builds dialogs from it.
	 */
	public class AsyncTaskLoadList extends AsyncTask<Void, Integer, Boolean>
	{
		ArrayList<User> list = new ArrayList<User>();
		Activity activityForAsync;
		
		ProgressDialog pdAsynk;
		
		public AsyncTaskLoadList(Activity paramActivity){
			this.activityForAsync = paramActivity;
		}
		
		@Override
		protected void onPreExecute() {
			this.pdAsynk = new ProgressDialogEx(activityForAsync);
			this.pdAsynk.setMessage(activityForAsync.getResources().getString(R.string.loading));
			this.pdAsynk.setCancelable(false);				
			this.pdAsynk.setIndeterminate(true);
			this.pdAsynk.setIndeterminateDrawable(activityForAsync.getResources().getDrawable(
					R.drawable.progress_icon_drawable));
			this.pdAsynk.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			CallPhpServer callPhpServer = new CallPhpServer(activityForAsync);
			// A null list from the server gives false; an empty list still gives true.
			list = callPhpServer.findScores();
			if(list != null){
				Log.d(tag, "List of users size: " + list.size());
				return true;
			}else
				return false;			
		}
		
		@Override
		protected void onPostExecute(Boolean param) {
			
			// The ranking dialog, banner and trumpet appear only for a non-empty list; in every
			// case the progress dialog is dismissed below.
			if(list != null && list.size() > 0)
			{
				final Dialog dialog = new Dialog(activityForAsync, R.style.FullHeightDialog);
				dialog.setContentView(R.layout.custom_dialog_top_score);
				dialog.setCanceledOnTouchOutside(true); 
				Typeface face = Typeface.createFromAsset(activityForAsync.getAssets(), TYPEFACE);
				TextView tv_title = dialog.findViewById(R.id.title);
				tv_title.setTypeface(face);
				ListView lw = dialog.findViewById(R.id.listViewDialog);
				// Creating the ListAdapter
				CustomAdapterScore adapter = new CustomAdapterScore(activityForAsync, list);
				if(list.size() > 0)
					lw.setAdapter(adapter);
				
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {				
					}
				});
				
				View dialogClose = dialog.findViewById(R.id.close_dialog);
				dialogClose.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try
						{
							if(dialog != null)
								dialog.dismiss();
						}catch(Exception e){}				
					}
				});
				
				dialog.show();
				loadBannerAd(dialog);
				
				try
				{
					if ( sp.getBoolean("sound_active", true))
						soundpool.play(trumpet_id, 1, 1, 0, 0, 1.0f);				
				}catch(Exception e){e.printStackTrace();}		
				
			}
			if(pdAsynk != null && pdAsynk.isShowing())
				pdAsynk.dismiss();		
			
			super.onPostExecute(param);
		}
	}
	
	/**
	 * Static helper that shows a long, bottom-aligned toast using the custom layout and font; the
	 * caller supplies the Activity whose views and assets are used.
	 */
	public static void showCustomToast(String text, Activity activity)
	{
		Typeface face1 = Typeface.createFromAsset(activity.getAssets(), TYPEFACE);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
		                               activity.findViewById(R.id.toast_layout_root));

		// set a message
		TextView textToast = layout.findViewById(R.id.textToast);
		textToast.setText(text);
		textToast.setTypeface(face1);

		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
		
	public void loadBannerAd(Dialog dialog)
	{
	}
	
	/**
	 * Syncs the stored maximum: checkUser decides between an insert and a score update.
	 */
	public class UpdateAsync extends AsyncTask<Void, Void, Boolean>{
		
		@Override
		protected Boolean doInBackground(Void... param) {
			try{
				CallPhpServer cPhpServer = new CallPhpServer(activity);
				boolean alreadyUser = cPhpServer.checkUser(sp.getString("user", "user"));
				boolean success = true;
				if(!alreadyUser)
				{
					success = cPhpServer.insertUser(sp.getString("user", "user"), sp.getInt("maxscore", 0));
				}
				else{ // Actualizamos score user
					success = cPhpServer.updateScore(sp.getString("user", "defaultUser"), sp.getInt("maxscore", 0));  
				}
				
				// The flag is set only on success, so a refused request is retried on the next
				// onCreate; the task returns false only when an exception is thrown.
				if(success != false)
				{
					Log.d(tag, "Updated user score!!");
					sp.edit().putBoolean(GlobParams.spUpdatedMaxPuntKey, true).commit();												
				}
				return true;
				
			}catch(Exception e){
				Log.d(tag, "Error updating data in ScoreActivity"); 
				return false;
			} 				
		}
		
		protected void onPostExecute(Boolean param) 
		{
			Log.d(tag, "Finished updating score!");
			super.onPostExecute(param);
		}
	}
	
	/**
	 * ProgressDialog whose message uses the custom font at 25sp.
	 */
	public static class ProgressDialogEx extends ProgressDialog {

	    Context context;
	    Typeface typeface = null;
	    
	    public ProgressDialogEx(Context context) {
			super(context);
			this.context = context;
		}

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	// The font is applied after super.onCreate because the message view exists only then;
	    	// the null check covers a layout without that view.
	    	typeface = Typeface.createFromAsset(context.getAssets(), TYPEFACE);

	        super.onCreate(savedInstanceState);

	        TextView messageview = findViewById(android.R.id.message);
	        if (null != messageview)
	        {
	            messageview.setTypeface(typeface);
	            messageview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
	        }

	    }
	}
}
