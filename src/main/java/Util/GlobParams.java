/*
 * Holds shared constants used across the app: preference keys, the server table name and sizes,
 * and a log tag. Two string helpers return a random lowercase letter and check user-entered text
 * for disallowed characters.
 */
package Util;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class GlobParams {

    public static final String tag = "com.renrenix.nubermaph";

    public String secCode = "";

    public static String spUpdatedMaxPuntKey = "updatedMaxScore";
    public static final String spMaxScoreKey = "maxscore";

    public static final String tableUser = "user";
    public static final String tableUserFieldName = "name";
    public static final String tablePuntu = "puntuation";
    public static final String spUser = "user";

    public static final String defUser = "defaultUser";

    public static final int tableUserSize = 3;
    public static final int tablePuntuSize = 3;

    public static Date date;
    public static Calendar cal;

    public static final String okPhp = "ok";

    public static String nameInsertedDbKey = "nameInsertedInDB";


    public String getCode(){

        return secCode;

    }

    /**
     * Returns "0" for any sec.
     */
    public String setTimeAndGetCode(int sec){

        return "0";
    }

    public static final String alphabet = "abcdefghijklmnopqrstuvwxyz";

    public static char getRandomChar(){

        Random r = new Random();
        // nextInt(26) gives 0 to 25, one index for each letter of alphabet.
        return alphabet.toCharArray()[r.nextInt(26)];

    }


    /**
     * True as soon as any single listed character appears, including the space at the end of
     * illegals. For example "bee_1" passes and "bee 1" is rejected.
     */
    public static boolean containsIllegals(String toExamine) {


        String illegals = ",.;:´`¨^+*{}][|@#~½¬¿?!¡'?=)(/&%$·\"\\ ";

        char[] illegalChars = illegals.toCharArray();

        for(int i=0; i<illegals.length(); i++) {

            if(toExamine.contains(""+illegalChars[i])) return true;
        }


        return false;

    }

}
