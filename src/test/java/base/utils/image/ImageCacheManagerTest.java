/*
 * Fetches an image through ImageCacheManager's loader from an in-process HTTP server and checks
 * the bitmap that comes back. A 40×40 solid red PNG is encoded with real graphics and served at
 * /icon.png. The fetch runs after RequestManager and the cache are set up; the listener keeps any
 * non-null bitmap, and the loop advances the main looper until one arrives. The checks show the
 * size is kept, a corner is transparent and the centre stays red.
 */
package base.utils.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import base.utils.network.RequestManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheManagerTest {

    @Test
    public void theRoundedLoaderFetchesAnImageFromAUrl() throws Exception {
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets the same PNG bytes, with the length set up front.
        server.createContext("/icon.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            RequestManager.getInstance().setContext(RuntimeEnvironment.getApplication());
            ImageCacheManager cache = ImageCacheManager.getInstance();
            // Cache named "images", sizes 1 MiB (1 << 20) and 4 MiB (4 << 20), storing PNG at
            // quality 100.
            cache.init(RuntimeEnvironment.getApplication(), "images", 1 << 20, 4 << 20, Bitmap.CompressFormat.PNG, 100);
            final List<Bitmap> loaded = new ArrayList<>();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
            cache.getCachedImageLoader(false).get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer container, boolean immediate) {
                    // Volley may answer at once with a null bitmap before the fetch completes, so
                    // only real bitmaps count.
                    if (container.getBitmap() != null) {
                        loaded.add(container.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any load error fails the test.
                    throw new AssertionError(error);
                }
            });
            for (int i = 0; i < 500 && loaded.isEmpty(); i++) {
                Thread.sleep(10);
                // idleFor moves the looper clock forward, so responses posted with a delay are
                // delivered too.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Bitmap icon = loaded.get(0);
            assertEquals(40, icon.getWidth());
            // A transparent corner with a red centre shows the corners were cut away and the
            // middle kept.
            assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
            assertEquals(Color.RED, icon.getPixel(20, 20));
        } finally {
            // Stops the server even when an assert fails.
            server.stop(0);
        }
    }
}
