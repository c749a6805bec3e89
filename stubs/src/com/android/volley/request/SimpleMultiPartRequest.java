/*
 * Stand-in for the multipart request of a Volley fork that no registry serves, written on the
 * served com.android.volley:volley: a multipart/form-data body of file and text parts, the
 * answer's body handed on as a String.
 */
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SimpleMultiPartRequest extends Request<String> {

    private final Response.Listener<String> listener;
    private final String boundary = "----" + UUID.randomUUID();
    private final Map<String, String> files = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void addFile(String name, String path) {
        files.put(name, path);
    }

    public void addStringParam(String name, String value) {
        params.put(name, value);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : params.entrySet())
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n");
            for (Map.Entry<String, String> file : files.entrySet()) {
                File f = new File(file.getValue());
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + f.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                out.write(Files.readAllBytes(f.toPath()));
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
