package com.wellenia.myvirtualfleet.customui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.wellenia.myvirtualfleet.R;

/**
 * The app's progress dialog: a spinner with a title and a message.
 */
public class CustomProgressDialog extends Dialog {

    private String title = "";
    private String message = "";
    private TextView titleTV, messageTV;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);
        titleTV = findViewById(R.id.progress_title);
        messageTV = findViewById(R.id.progress_message);
        titleTV.setText(title);
        messageTV.setText(message);
    }

    public void setCustomTitle(String title) {
        this.title = title;
        if (titleTV != null) {
            titleTV.setText(title);
        }
    }

    public void setCustomMessage(String message) {
        this.message = message;
        if (messageTV != null) {
            messageTV.setText(message);
        }
    }
}
