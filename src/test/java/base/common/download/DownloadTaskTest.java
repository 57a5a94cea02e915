/*
 * Runs DownloadTask directly against an in-process HTTP server that honours Range, starting it
 * with executeOnExecutor and recording each listener callback by name in events. The first
 * response stalls after half the body until the release latch drops, so stopDownload leaves a
 * partial file. A second task over the same DownloadInfo must then ask for the rest with a Range
 * from the on-disk length and finish the file. waitFor idles the main looper while polling, so
 * callbacks posted there can arrive. A 404 path checks that an error is reported and no file is
 * written.
 */
package base.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import base.common.download.b.DownloadException;
import base.common.download.d.DownloadInfo;
import base.common.download.services.DownloadTask;
import base.common.download.services.DownloadTaskListener;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The download worker against a local HTTP server with Range support, run the way DownloadManager2
 * runs it: executeOnExecutor, and after a pause a fresh task over the same DownloadInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

  /**
   * Each test saves into its own temporary folder, so no partial file carries over.
   */
  @Rule public TemporaryFolder dir = new TemporaryFolder();

  private final byte[] body = new byte[300 * 1024];
  private final List<String> ranges = new CopyOnWriteArrayList<>();
  private final CountDownLatch release = new CountDownLatch(1);
  private final List<String> events = new CopyOnWriteArrayList<>();
  /**
   * Last Throwable passed to onError, inspected by the 404 test.
   */
  private Throwable error;
  private HttpServer server;

  @Before
  public void startServer() throws Exception {
    // Seed 1 gives the same body on every run.
    new Random(1).nextBytes(body);
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/f.bin", ex -> {
      String range = ex.getRequestHeaders().getFirst("Range");
      ranges.add(String.valueOf(range));
      // "bytes=153600-" gives from = 153600.
      int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
      ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
      try (OutputStream os = ex.getResponseBody()) {
        if (range == null) {// 第一次请求发一半后停住，等测试暂停
          os.write(body, 0, body.length / 2);
          os.flush();
          release.await(10, TimeUnit.SECONDS);
        }
        // One write serves both cases: after the stall, the second half (offset 153600, 153600
        // bytes); for a Range, everything from the offset.
        os.write(body, range == null ? body.length / 2 : from, range == null ? body.length - body.length / 2 : body.length - from);
      } catch (Exception e) {
        // 客户端已断开
      }
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private DownloadInfo info(String path) {
    DownloadInfo info = new DownloadInfo();
    info.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
    info.savePath = dir.getRoot().getPath();
    info.fileName = "f.bin";
    return info;
  }

  private DownloadTask start(DownloadInfo info) {
    DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication(), info, new DownloadTaskListener() {
      public void onStart(DownloadTask t) { events.add("start"); }
      public void onProgress(DownloadTask t) { events.add("progress"); }
      public void onComplete(DownloadTask t) { events.add("complete"); }
      public void onCancel(DownloadTask t) { events.add("cancel"); }
      public void onError(DownloadTask t, Throwable e) { events.add("error"); error = e; }
    });
    // The thread pool keeps the blocking HTTP read off the main looper that waitFor idles.
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    return task;
  }

  private void waitFor(String event) throws InterruptedException {
    for (int i = 0; i < 1000 && !events.contains(event); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(event + " in " + events, events.contains(event));
  }

  @Test
  public void downloadsPausesAndResumesFromTheBytesOnDisk() throws Exception {
    DownloadInfo info = info("/f.bin");
    DownloadTask first = start(info);
    waitFor("progress");
    // Stops while the server is stalled; the release then lets the handler finish against a closed
    // client.
    first.stopDownload();
    release.countDown();
    waitFor("cancel");
    // The partial length is the offset the resumed task must request.
    long onDisk = new File(info.getFilePath()).length();
    assertTrue(onDisk > 0 && onDisk < body.length);

    events.clear();
    start(info);
    waitFor("complete");
    // Request 1 is the resume: 153600 bytes on disk must give "bytes=153600-".
    assertEquals("bytes=" + onDisk + "-", ranges.get(1));
    // previousSize is the resume point, totalSize the full 307200 bytes, percent 100.
    assertEquals(onDisk, info.progress.previousSize);
    assertEquals(body.length, info.progress.totalSize);
    assertEquals(100, info.progress.percent);
    assertArrayEquals(body, Files.readAllBytes(new File(info.getFilePath()).toPath()));
  }

  @Test
  public void aServerErrorIsReportedAndWritesNoFile() throws Exception {
    DownloadInfo info = info("/missing.bin");
    start(info);
    waitFor("error");
    assertTrue(error instanceof DownloadException);
    // The error message carries the HTTP status code.
    assertTrue(error.getMessage().contains("404"));
    assertFalse(events.contains("complete"));
    // An error response creates no file at the save path.
    assertFalse(new File(info.getFilePath()).exists());
  }
}
