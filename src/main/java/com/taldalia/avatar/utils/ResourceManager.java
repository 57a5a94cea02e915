package com.taldalia.avatar.utils;

import com.taldalia.avatar.AtController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a URL synchronously (call it off the UI thread), with an optional disk cache in the
 * app's cache folder. Like every request of the app, it goes out only after the consent prompt
 * is agreed; without it, or on any failure, the result is null.
 */
public class ResourceManager {

    private static final int TIMEOUT_MILLIS = 15000;
    private static ResourceManager instance;

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    /** The body of url; with useCache a cached copy is used, or the fetched one is kept. */
    public byte[] loadBytes(String url, boolean useCache) {
        File cached = new File(new File(AtController.appContext.getCacheDir(), "resources"),
                Integer.toHexString(url.hashCode()) + "_" + url.length());
        if (useCache && cached.isFile()) {
            try (InputStream in = new FileInputStream(cached)) {
                return readAll(in);
            } catch (IOException e) {
                cached.delete();
            }
        }
        byte[] bytes = fetch(url);
        if (bytes != null && useCache) {
            cached.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(cached)) {
                out.write(bytes);
            } catch (IOException e) {
                cached.delete();
            }
        }
        return bytes;
    }

    /** The body of url as UTF-8 text, or null. */
    public String fetchString(String url) {
        byte[] bytes = fetch(url);
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }

    private byte[] fetch(String url) {
        if (!AtController.isAgreedPrompt()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
