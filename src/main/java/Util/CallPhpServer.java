/*
 * Builds GET request URLs for a remote score and user service, fetches them over HTTPS and
 * interprets the plain-text replies. The uid is read from the default SharedPreferences at
 * construction. Most requests encrypt it with MCrypt through cryptData and send it as hex in the
 * code parameter, while checkUserClicks sends the uid alone. Every network method goes through
 * readData, which returns null on any failure or empty body, so callers treat null as an error.
 * insertUser, updateScore and insertNewUser write success flags back into the same preferences.
 * The calls block, so they must run off the Android main thread, as AsynkTasks does.
 */
package Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class CallPhpServer {

    /**
     * serverUrl backs the score, user and share endpoints; serverUrlMain backs new-user
     * registration and click tracking.
     */
    public static final String serverUrl = "https://game-server.example/evader/";
    String serverUrlMain = "https://game-server.example/123supermind/";

    String text;
    Activity activity;

    public static final String tag = "com.renrenix.nubermaph";
    String app = "EvaderBee";

    String dataToEncrypt ="";
    String uid;
    SharedPreferences sp;
    String language="";



    String secCodeApp = "REPLACE_WITH_APP_CODE";

    public static String secCode;
    public static final String newCode="REPLACE_WITH_CODE";

    /**
     * uid and language are read once, so a uid stored later is not seen by this instance. An empty
     * uid makes cryptData return null, because MCrypt.encrypt rejects empty text.
     */
    public CallPhpServer(Activity ac){

        this.sp = PreferenceManager.getDefaultSharedPreferences(ac);
        this.uid = sp.getString("uid", "");
        this.language = sp.getString("language", "en");

        this.activity = ac;

    }

    /**
     * Returns null on any failure: a null reply (resp.contains throws and is caught), an entry
     * with fewer than three fields, or a non-numeric id or score. A reply without ';' yields an
     * empty list. Example: "7,x,120;9,y,95" gives two users, x with score 120 and id 7, and y with
     * 95 and 9.
     */
    public ArrayList<User> findScores(){

        ArrayList<User> topScores = new ArrayList<User>();
        String url;

        String code = cryptData(uid);

        try{

            url = serverUrl +"topscores.php?code="+code+"&table="+ GlobParams.tableUser+"&size="+GlobParams.tablePuntuSize+"&uid="+uid;

            String resp = readData(url);

            // each entry is "id,name,score", entries separated by ';'
            if(resp.contains(";")){

                String[] users = resp.split(";");
                for(int i=0; i<users.length;i++){
                    String[] userScore = users[i].split(",");
                    // Fields are passed as name, score, id, which is the reverse of their order in
                    // the entry.
                    User user = new User(userScore[1], Integer.parseInt(userScore[2]), Integer.parseInt(userScore[0]));
                    topScores.add(user);
                }
            }

            return topScores;

        }catch(Exception e){

            String exc = e.getMessage();
            if(exc != null)
                Log.d(tag, exc);
            return null;

        }


    }

    /**
     * True only when the reply is exactly "si". A null reply throws inside the try and gives
     * false, like any other failure.
     */
    public boolean checkUser(String username){

        String url, resp;

        String code  = cryptData(uid);

        try{

            url = serverUrl +"finduser.php?code="+code+"&value="+URLEncoder.encode(username, "UTF-8")+"&uid="+sp.getString("uid", "uniduser");
            resp = readData(url);

            Log.e(tag, "REsponse from checkuser: " +resp);

            if(resp.equals("si")) return true;
            else return false;

        }catch(Exception e){

            Log.d(tag, "Exception: " + e.getMessage());

        }

        return false;

    }


    /**
     * Any non-null reply counts as success, whatever its text. Both preference flags are then set
     * so later code can tell the name is registered.
     */
    public boolean insertUser(String username, int score){

        String url, resp;

        Log.d(tag, "Inserting user.");

        try{

            String code  = cryptData(uid);
            String uidApp = sp.getString("uid", "uniduser");

            url = serverUrl +"insertuser.php?"+"&code="+code+"&table="+ GlobParams.tableUser+"&user="+URLEncoder.encode(username, "UTF-8")+"&score="+String.valueOf(score)+"&uid="+uidApp;

            resp = readData(url);

            Log.d(tag, "REsponse from server: " + resp);

            if(resp == null) return false;

            sp.edit().putBoolean("user_inserted_db", true).commit();
            sp.edit().putBoolean(GlobParams.nameInsertedDbKey, true).commit();

            return true;

        }catch(Exception e){

            Log.d(tag, "Exception: " + e.getMessage());

        }

        return false;
    }



    /**
     * Succeeds when the reply parses as an integer of at least 1, such as "1". A null or
     * non-numeric reply makes parseInt throw, which gives false.
     */
    public boolean updateUser(String oldname, String newname){

        Log.d(tag, "Updating user.");

        String url, response = null;
        String code  = cryptData(uid);
        String uidApp = sp.getString("uid", "uniduser");


        try{

            url = serverUrl +"updateuser.php?code="+code+"&table="+ GlobParams.tableUser+"&oldname="+URLEncoder.encode(oldname, "UTF-8")+"&newname="+URLEncoder.encode(newname, "UTF-8")+"&uid="+uidApp;

            response = readData(url);

            Log.d(tag, "Response is: "+response);

            int num = Integer.parseInt(response);

            if(num>=1) return true;
            else return false;

        }catch(Exception e){

            Log.d(tag, "Exception: " + e.getMessage());

            return false;
        }
    }



    /**
     * The request carries only the code, score and uid. A numeric reply of at least 1 sets
     * spUpdatedMaxPuntKey; "0", null or text gives false without touching preferences.
     */
    public boolean updateScore(String name, int score){

        String  url;
        Log.d(tag, "Updating score...");

        try{

            String code  = cryptData(uid);
            String uidApp = sp.getString("uid", "uniduser");

            url = serverUrl +"updatescore.php?code="+code+"&score="+score+"&uid="+uidApp;

            String ok = readData(url);

            int num = Integer.parseInt(ok);

            if(num>=1){

                sp.edit().putBoolean(GlobParams.spUpdatedMaxPuntKey, true).commit();
                return true;

            }else return false;

        }catch(Exception e){

            Log.d(tag, "Exception: " + e.getMessage());

            return false;
        }
    }


    /**
     * Always returns the same message. Success shows only through the "usersaved" flag, which is
     * set when the reply is exactly "ok".
     */
    public String insertNewUser(){

        String url;
        String resp = null;
        String code  = cryptData(uid);
        String uidApp = sp.getString("uid", "uniduser");



        url = serverUrlMain + "insertnewuser.php?"+"code="+code+"&uid="+uidApp+"&language="+language+"&app="+app+"&sec_code_app="+secCodeApp;

        resp = readData(url);

        if(resp != null && resp.equals("ok")){

            sp.edit().putBoolean("usersaved", true).commit();

        }else{

            Log.d(tag, "Error registering user. " +  resp);
        }


        return "User identified.";
    }


    /**
     * Returns the raw reply, or null on failure.
     */
    public String insertClick(){

        String code = cryptData(uid);

        String url = serverUrlMain + "insertclick.php?"+"code="+code+"&uid="+uid;

        return readData(url);

    }

    /**
     * Unlike the other requests, this one sends the plain uid with no encrypted code.
     */
    public String checkUserClicks(){

        String url = serverUrlMain + "checkUserClicks.php?uid="+uid;

        return readData(url);

    }

    public String notifyShared(){

        String url;

        String code = cryptData(uid);
        String uidApp = sp.getString("uid", "uniduser");

        url = serverUrl +"notifyshared.php?code="+code+"&uid="+uidApp+"&language="+language+"&app="+app;
        return readData(url);

    }
    /**
     * Only a 2000 ms connect timeout is set; the read timeout stays at the connection default.
     * Casting to HttpsURLConnection makes a non-https link throw, which is caught and returns
     * null.
     */
    public String readData(String link) {

        URL url;
        InputStream inputStream;

        HttpsURLConnection urlConnection;
        String result ="";

        try{

            url = new URL(link);

            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(2000);


            inputStream = urlConnection.getInputStream();
            result = getStringFromInputStream(inputStream);
            inputStream.close();

            // An empty body is reported as null, the same as a network error.
            if(result == null || result.length() <= 0){

                return null;

            }

            // the server escapes some characters; restore them
            if(result.contains("&iacute2;"))
                result = result.replaceAll("&iacute2;", "Í");


            // replaceAll treats its first argument as a regex; these tokens contain no special
            // characters, so they match literally.
            if(result.contains("&coma;"))
                result = result.replaceAll("&coma;", "'");

        }catch(Exception e){

            e.printStackTrace();

            Log.d(tag, "ERROR READING HTTPS URL");

            return null;

        }


        return result;
    }


    /**
     * Joins lines with no separator, so line breaks are dropped: a body "a\nb" becomes "ab". Bytes
     * are decoded with the platform default charset. Returns null on a read error.
     */
    private static String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }


        } catch (IOException e) {
            e.printStackTrace();
            return null;

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }


    /**
     * Returns the AES ciphertext as hex, or null when encryption fails, including for null or
     * empty data; string concatenation then puts the text "null" into URLs. Example: a
     * 10-character ASCII uid pads to one 16-byte block, giving 32 hex characters.
     */
    public String cryptData(String data){

        String crypted="";
        MCrypt mc = new MCrypt();

        try {

            crypted = MCrypt.bytesToHex(mc.encrypt(data));

        }catch(Exception e) {

            Log.d(tag, "Error crypting data");

            crypted = null;

        }

        return crypted;

    }


    /**
     * True when an active network is connected or connecting; false when there is no active
     * network.
     */
    public static boolean isOnline(Activity ac) {
        ConnectivityManager cm =
                (ConnectivityManager)ac.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}
