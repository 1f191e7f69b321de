package com.wellenia.myvirtualfleet.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.adapters.PodAdapter;
import com.wellenia.myvirtualfleet.constants.ExtraIntent;
import com.wellenia.myvirtualfleet.constants.MyVirtualFleetConstants;
import com.wellenia.myvirtualfleet.helpers.ImageFileFilter;
import com.wellenia.myvirtualfleet.models.ErrorModel;
import com.wellenia.myvirtualfleet.models.Pod;
import com.wellenia.myvirtualfleet.webservice.BookingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proof of delivery for one booking (POD_ID): the driver picks files or takes pictures, can remove
 * them, and uploads them together. The booking's new pod list goes back as POD_LIST, with the
 * caller's POSITION.
 */
public class PodActivity extends MyVirtualFleetAppCompatActivity implements PodAdapter.PodInterface {

    private final ArrayList<Pod> mPodList = new ArrayList<>();
    private PodAdapter mPodAdapter;
    private String mBookingId;
    private int mPosition;
    private boolean isGuestUser;
    private File mPictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pod);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Upload POD");
        }
        mBookingId = getIntent().getStringExtra("POD_ID");
        mPosition = getIntent().getIntExtra("POSITION", -1);
        isGuestUser = getIntent().getBooleanExtra("IS_GUEST_USER", false);

        RecyclerView podListRV = findViewById(R.id.pod_list);
        mPodAdapter = new PodAdapter(this, mPodList, this);
        podListRV.setLayoutManager(new LinearLayoutManager(this));
        podListRV.setAdapter(mPodAdapter);

        findViewById(R.id.add_file_btn).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("*/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, ExtraIntent.POD_FILE);
        });
        findViewById(R.id.take_picture_btn).setOnClickListener(v -> {
            if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                takePicture();
            } else {
                // The picture goes to the app's own folder, so it is taken whatever the answer.
                setPermissionResultCallback(isSuccess -> takePicture());
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, MyVirtualFleetConstants.WRITE_PERMISSION_CODE);
            }
        });
        findViewById(R.id.upload_btn).setOnClickListener(v -> upload());
    }

    private void takePicture() {
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "fleet");
        dir.mkdirs();
        mPictureFile = new File(dir, "POD_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mPictureFile);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(camera, ExtraIntent.TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ExtraIntent.POD_FILE && data != null && data.getData() != null) {
            File file = copyToCache(data.getData());
            if (file != null) {
                addPod(file);
            } else {
                showSnackbar("Could not read this file");
            }
        } else if (requestCode == ExtraIntent.TAKE_PICTURE && mPictureFile != null && mPictureFile.length() > 0) {
            addPod(mPictureFile);
        }
    }

    /**
     * The picked document is copied into the app's cache, so it can be shown and uploaded later.
     */
    private File copyToCache(Uri uri) {
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no provider answers for this address; the address names the file
        }
        File dir = new File(getCacheDir(), "pods");
        dir.mkdirs();
        File copy = new File(dir, new File(name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return copy;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void addPod(File file) {
        mPodList.add(new Pod(file.getName(), file.getAbsolutePath(), new ImageFileFilter(file).isImage()));
        mPodAdapter.notifyItemInserted(mPodList.size() - 1);
    }

    @Override
    public void remove(int position) {
        if (position >= 0 && position < mPodList.size()) {
            mPodList.remove(position);
            mPodAdapter.notifyItemRemoved(position);
        }
    }

    private void upload() {
        if (mPodList.isEmpty()) {
            showSnackbar("Please add a file to upload");
            return;
        }
        if (!hasNetworkConnection()) {
            return;
        }
        ArrayList<File> files = new ArrayList<>();
        for (Pod pod : mPodList) {
            files.add(new File(pod.getPath()));
        }
        showProgressDialog("Uploading POD", "Please wait");
        BookingService.uploadPod(this, mBookingId, isGuestUser, files, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgressDialog();
                try {
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        JSONArray pods = response.getJSONArray("pod");
                        ArrayList<String> podList = new ArrayList<>();
                        for (int i = 0; i < pods.length(); i++) {
                            podList.add(pods.getString(i));
                        }
                        Intent result = new Intent();
                        result.putStringArrayListExtra("POD_LIST", podList);
                        result.putExtra("POSITION", mPosition);
                        setResult(RESULT_OK, result);
                        finish();
                    } else {
                        ErrorModel error = new Gson().fromJson(response.getString("error"), ErrorModel.class);
                        if (error.getCode() == 401) {
                            doDeviceLogout();
                        } else {
                            showSnackbar(error.getMessage());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showSnackbar("Could not upload the files");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                showSnackbar("Could not upload the files");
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
