/*
 * Builds a multipart/form-data POST from a list of files and hands the JSON answer to a listener.
 * The constructor copies the caller's headers and sets Content-Type to the same boundary value
 * that getBodyContentType returns. Volley then calls getHeaders, getBody and parseNetworkResponse
 * on its network thread, and deliverResponse on its delivery thread.
 */
package com.wellenia.myvirtualfleet.webservice.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A multipart/form-data POST of files, each sent as one part under the same field name; the
 * answer is read as JSON. Volley has no such request of its own.
 */
public class MultipartRequest extends Request<JSONObject> {

    /**
     * A random boundary for each request makes it unlikely that file bytes contain it; the content
     * type and every part delimiter use this one value.
     */
    private final String boundary = "----mvf" + UUID.randomUUID().toString().replace("-", "");
    private final Map<String, String> headers;
    private final List<File> files;
    private final String fieldName;
    private final Response.Listener<JSONObject> listener;

    public MultipartRequest(String url, Map<String, String> headers, String fieldName, List<File> files,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        // Copied so that the Content-Type put below does not change the caller's map.
        this.headers = new HashMap<>(headers);
        this.fieldName = fieldName;
        this.files = files;
        this.listener = listener;
        // The given headers name the type without its boundary; the parts need it.
        this.headers.put("Content-Type", getBodyContentType());
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (File file : files) {
                // Guessed from the file name's extension only; a name the JDK does not recognise
                // gets application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                body.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                // The whole file is read into memory at the point Volley asks for the body.
                body.write(Files.readAllBytes(file.toPath()));
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing delimiter ends with two dashes; with an empty file list the body is this
            // line alone.
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A file that cannot be read reaches the error listener as Volley's AuthFailureError,
            // carrying the IOException as its cause.
            throw new AuthFailureError("Could not read a file to upload", e);
        }
        return body.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, or UTF-8 when it names
            // none. An unknown charset, or a body that is not a JSON object, becomes a ParseError.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
