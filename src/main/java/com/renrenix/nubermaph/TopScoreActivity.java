/*
 * Shows the server's top-score list. onCreate shows a non-cancelable dialog and starts
 * AsyncTaskLoadList, which fetches users through CallPhpServer.findScores on a background thread
 * into the list field. Back on the UI thread, it turns them into a two-line ListView, or only
 * dismisses the dialog if the fetch returned null.
 */
package com.renrenix.nubermaph;

import Util.CallPhpServer;
import Util.User;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

public class TopScoreActivity extends Activity {
	private Context context;
	private ProgressDialog pd;
	private ArrayList<User> list;
	
	Activity activity;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    setContentView(R.layout.top_score);
	    context = this;
	    
	    pd = new ProgressDialog(this);
		
		// Set you title
		pd.setTitle(getResources().getString(R.string.contactServer));
		pd.setMessage(getResources().getString(R.string.loading));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		// Show the ProgressDialog on this thread
		pd.show();
		
		new AsyncTaskLoadList().execute();
		
	    super.onCreate(savedInstanceState);
	    
    
    }

	public class AsyncTaskLoadList extends AsyncTask <Void,Integer,Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			CallPhpServer cp = new CallPhpServer(activity);
			// A null result means the fetch failed, and onPostExecute then leaves the list view
			// empty.
			list = cp.findScores();
			if(list!=null) {
				return true;
			}
			return false;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean result) {
			if(result && list!=null) {
				//Cursor



				String[] columns = new String[] { "_id", "name" , "maxscore"};
				Object[] row = new Object[] { 0, "default", 0 };

				// SimpleCursorAdapter requires an "_id" column; row is one array refilled for each
				// user.
				MatrixCursor cursor = new MatrixCursor(columns);
				startManagingCursor(cursor);
				
				int i = 0;
				for (User u: list){
					i++;
				    // Ranks are 1-based in the text while _id starts at 0: the first user, named
				    // player with 120, becomes the row 0, "1 - player", 120.
				    row[0] = i - 1;
					row[1] = i + " - " + u.getUser();
					row[2] = u.getScore();
					cursor.addRow(row);
				}

				ListView listView = findViewById(R.id.listView1);
				SimpleCursorAdapter adapter = new SimpleCursorAdapter(getBaseContext(), android.R.layout.simple_list_item_2, cursor, 
						new String[] { "name", "maxscore" }, 
						new int[] { android.R.id.text1, android.R.id.text2 });
				listView.setAdapter(adapter);
				

				//Fin Cursor
				
			}
			// Dismissed whether or not the list loaded, so the screen is never left blocked.
			if(pd.isShowing()) {
				pd.dismiss();
			}
			super.onPostExecute(result);
		}
		
	}
}
