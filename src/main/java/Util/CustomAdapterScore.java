/*
 * Renders ranked score rows from a User list into the list_custom layout. Each row shows a 1-based
 * rank and the name with its score in parentheses, drawn in a font loaded from the app's assets.
 */
package Util;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrenix.nubermaph.R;

import java.util.ArrayList;

public class CustomAdapterScore extends ArrayAdapter<User> {

    public  String tag = "com.renrenix.nubermaph";

    private final Activity activity;
    private ArrayList<User> users = new ArrayList<User>();
    Typeface tf;

    public CustomAdapterScore(Activity activity, ArrayList<User> users) {
        super(activity, R.layout.top_score, users);

        this.activity = activity;
        this.users = users;

        // Loaded once in the constructor, so every row shares one Typeface instead of reading the
        // asset per row.
        tf = Typeface.createFromAsset(activity.getAssets(),  "dark.ttf");

    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new row is inflated on every call, and the recycled view passed in is not used.
        View rowView = activity.getLayoutInflater().inflate(R.layout.list_custom, null);

        User user = users.get(position);

        Log.d(tag, "USER in row: " + user.getUser());

        TextView tvUser = rowView.findViewById(R.id.tv_user);
        tvUser.setText(user.getUser()+" ("+user.getScore()+")");
        tvUser.setTypeface(tf);

        try{

            TextView tvPos = rowView.findViewById(R.id.tv_position);
            // The rank is position + 1, so position 0 shows "1 -".
            tvPos.setText(String.valueOf(position+1) + " -");
            tvPos.setTypeface(tf);

        }catch(Exception e){

            Log.e(tag, e.getMessage().toString());

        }

        return rowView;
    }


}
