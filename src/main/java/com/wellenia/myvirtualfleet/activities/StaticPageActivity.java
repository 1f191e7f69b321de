package com.wellenia.myvirtualfleet.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.webservice.MyVirtualFleetRequestService;

/**
 * Shows one of the server's static pages (STATIC_TYPE, e.g. 3 the privacy policy) under the title
 * STATIC_NAME.
 */
public class StaticPageActivity extends MyVirtualFleetAppCompatActivity {

    private static final String STATIC_PAGE_PATH = "static_pages/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("STATIC_NAME"));
        }
        final TextView contentTV = findViewById(R.id.static_content);
        int type = getIntent().getIntExtra("STATIC_TYPE", 0);
        if (!hasNetworkConnection()) {
            return;
        }
        showProgressDialog();
        MyVirtualFleetRequestService.getStringResponse(this,
                MyVirtualFleetRequestService.MVF_API_VERSION_SERVICE_PATH + STATIC_PAGE_PATH + type,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String page) {
                        dismissProgressDialog();
                        contentTV.setText(Html.fromHtml(page, Html.FROM_HTML_MODE_COMPACT));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        showSnackbar("Could not load this page");
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
