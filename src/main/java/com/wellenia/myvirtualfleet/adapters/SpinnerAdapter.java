/*
 * Binds a String array to a spinner whose closed view first shows a default text in place of
 * element 0. The constructor stores the real element 0 and overwrites it in the caller's array.
 * The first drop-down request puts the stored element back. Every row, closed or dropped down,
 * comes from getCustomView in grey or black.
 */
package com.wellenia.myvirtualfleet.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellenia.myvirtualfleet.R;

public class SpinnerAdapter extends ArrayAdapter<String> {

    Context context;
    String firstElement;
    boolean isFirstTime;
    boolean isNeedGrey;
    String[] objects;


    public SpinnerAdapter(Context context, int textViewResourceId, String[] objects, String defaultTextStr, boolean isNeedGrey) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.objects = objects;
        this.isFirstTime = true;
        this.isNeedGrey = isNeedGrey;
        // An empty array makes this throw ArrayIndexOutOfBoundsException; for example {"X","Y"}
        // with "Choose" leaves {"Choose","Y"} and firstElement "X".
        setDefaultText(defaultTextStr);
    }

    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        // Put the original first item back once the drop-down is opened
        if (this.isFirstTime) {
            this.objects[0] = this.firstElement;
            this.isFirstTime = false;
        }
        return getCustomView(position, cnvtView, prnt, this.isNeedGrey);
    }

    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        notifyDataSetChanged();
        return getCustomView(pos, cnvtView, prnt, this.isNeedGrey);
    }

    public void setDefaultText(String defaultText) {
        // A second call before the drop-down opens saves the earlier default as firstElement, and
        // the real first element is then lost.
        this.firstElement = this.objects[0];
        this.objects[0] = defaultText;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent, boolean isNeedGrey) {
        // convertView is ignored, and each call inflates a new row.
        View mySpinner = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_spinner_row, parent,
                false);
        TextView main_text = mySpinner.findViewById(R.id.spinner_text);
        main_text.setText(this.objects[position]);
        if (isNeedGrey) {
            main_text.setTextColor(Color.LTGRAY);
        } else {
            main_text.setTextColor(Color.BLACK);
        }
        return mySpinner;
    }

}
