/*
 * Wraps three blocking CallPhpServer requests in AsyncTask subclasses so they run off the UI
 * thread. Each task builds its own CallPhpServer from the stored Activity in doInBackground and
 * passes the server's text reply to onPostExecute. Before reporting a click, the click task also
 * keeps a short-lived click counter in the default SharedPreferences.
 */
package Util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

public class AsynkTasks {

    public static final String adUnitBanner = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public static final String tag = "com.renrenix.nubermaph";

    /**
     * Records an ad click in two places: a local counter under "currentClicks" with a "lastClick"
     * timestamp, then the server through CallPhpServer.insertClick.
     */
    public static class InsertClick extends AsyncTask<String, Integer, String>{

        Activity activity;

        public InsertClick(Activity activity){

            this.activity = activity;

        }

        @Override
        protected String doInBackground(String... params) {

            CallPhpServer cs = new CallPhpServer(activity);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

            long now = System.currentTimeMillis();
            long timeLastClick = sp.getLong("lastClick", 0);

            // Math.abs makes a stored time later than now count as elapsed too. Example: a last
            // click 200000 ms ago gives dif above 180000, so the counter resets to 0 and this
            // click stores 1; a click 60000 ms ago keeps counting up.
            long dif = Math.abs(now - timeLastClick);

            if(dif > 180000){ //3 minutes
                sp.edit().putInt("currentClicks", 0).commit();
            }

            int currentAdClicks = sp.getInt("currentClicks", 0);
            currentAdClicks++;

            // Each commit() writes synchronously, which is acceptable here because doInBackground
            // runs on a worker thread.
            sp.edit().putInt("currentClicks", currentAdClicks).commit();

            sp.edit().putLong("lastClick", System.currentTimeMillis()).commit();

            return cs.insertClick();

        }

        /**
         * Runs on the UI thread; a null result means readData failed or got an empty body, and
         * nothing is logged.
         */
        @Override
        protected void onPostExecute(String result)
        {

            if(result != null){

                Log.d(tag, result);

            }

        }

    }

    /**
     * Registers this device's uid with the server; CallPhpServer.insertNewUser returns a fixed
     * message, so the log line appears whether or not registration worked.
     */
    public static class insertNewUser extends AsyncTask<String, Integer, String>{

        Activity activity;

        public insertNewUser(Activity ac){
            this.activity = ac;
        }

        @Override
        protected String doInBackground(String... params) {

            CallPhpServer cs = new CallPhpServer(activity);

            return cs.insertNewUser();

        }

        @Override
        protected void onPostExecute(String result)
        {

            if(result != null){

                Log.d(tag, result);

            }

        }

    }


    public static class NotifySharedDream extends AsyncTask<String, Integer, String>{

        Activity activity;

        public NotifySharedDream(Activity ac){
            this.activity = ac;
        }

        @Override
        protected String doInBackground(String... params) {

            CallPhpServer cs = new CallPhpServer(activity);

            return cs.notifyShared();

        }

        /**
         * The reply from notifyShared is discarded.
         */
        @Override
        protected void onPostExecute(String result)
        {

        }

    }
}
