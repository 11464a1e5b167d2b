/*
 * Adapts a list of User objects to the platform's two-line list item, with position and name on
 * the first line and score on the second. Rows are recycled through a ViewHolder stored in each
 * view's tag, so findViewById runs only when a row is first inflated.
 */
package Util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {

    private ArrayList<User> objects;
    private LayoutInflater inflater;

    public CustomAdapter(Context context, ArrayList<User> users){

        this.inflater=LayoutInflater.from(context);
        // Keeps a reference to the caller's list rather than a copy, so count and rows follow
        // later changes to it.
        objects = users;

    }


    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public User getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is attached.
        if(convertView==null){

            holder = new ViewHolder();

            convertView = inflater.inflate(android.R.layout.simple_list_item_2, null);
            holder.textView1=convertView.findViewById(android.R.id.text1);
            holder.textView2=convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);

        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        // Positions start at 0 here, so the first entry reads "0 - " followed by the name.
        holder.textView1.setText(position+" - "+objects.get(position).getUser());
        holder.textView2.setText(String.valueOf(objects.get(position).getScore()));

        return convertView;
    }


    private class ViewHolder{

        TextView textView1;
        TextView textView2;

    }


}
