/*
 * Drives an app download end to end, from the app center's action button through the download
 * service, against an in-process HTTP server that honours Range. The first, Range-less response
 * stalls after half the body until the test counts the release latch down, so the pause lands
 * while part of the file is on disk. deliver() turns each command the app sent into a service
 * start command. waitForState and storedStatus poll the AppData state and the download table while
 * idling the main looper. A second test checks that a 404 ends paused with an error, and that
 * cancel then removes the download.
 */
package base.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import base.common.download.cache.DownloadCache;
import base.common.download.cache.DownloadDbManager;
import base.common.download.e.DownloadUtils;
import base.common.download.services.AppDownloadService;

import com.sun.net.httpserver.HttpServer;
import com.taldalia.avatar.appcenter.AppDataManager;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.appcenter.model.AppNetInfo;
import com.taldalia.avatar.appcenter.view.AppActionBtn;
import com.taldalia.avatar.appcenter.view.AppActionBtnVDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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
 * BS1: an app download started, paused and resumed with the app center's action button (which
 * hands the app's AppData from AppDataManager to DownloadUtils), run by the download service the
 * app's commands name, from a
 * local HTTP server with Range support: it starts, pauses, resumes from the bytes on disk and
 * finishes, the download table and the app's state following each step.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

  /**
   * 300 KiB of seeded random bytes, so the saved APK can be compared byte for byte.
   */
  private final byte[] body = new byte[300 * 1024];
  /**
   * Range header of each request, "null" when absent; server threads append while the test reads.
   */
  private final List<String> ranges = new CopyOnWriteArrayList<>();
  /**
   * Holds the first response halfway until counted down; stop() counts it down too, so no handler
   * stays blocked.
   */
  private final CountDownLatch release = new CountDownLatch(1);
  private HttpServer server;
  private ServiceController<? extends Service> service;
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void startServer() throws Exception {
    new Random(2).nextBytes(body);
    // Port 0 lets the system pick a free port, read back through getAddress() when building the
    // URL.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // A cached pool lets the resumed request be served while the stalled first one still holds a
    // thread.
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/game.apk", ex -> {
      String range = ex.getRequestHeaders().getFirst("Range");
      ranges.add(String.valueOf(range));
      // Keeps the first run of digits before the dash: "bytes=153600-" gives from = 153600.
      int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
      // Length is what remains from the offset, 307200 - 153600 = 153600 for that header; 206
      // marks a partial answer.
      ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
      try (OutputStream os = ex.getResponseBody()) {
        if (range == null) {// 发一半后停住，等暂停
          os.write(body, 0, body.length / 2);
          os.flush();
          // Waits at most 10 s, then sends the rest anyway.
          release.await(10, TimeUnit.SECONDS);
          os.write(body, body.length / 2, body.length - body.length / 2);
        } else {
          os.write(body, from, body.length - from);
        }
      } catch (Exception e) {
        // 客户端已断开
      }
    });
    server.start();
  }

  @After
  public void stop() {
    // Releasing first lets a still-stalled handler finish before the server stops.
    release.countDown();
    server.stop(0);
    if (service != null) {
      service.destroy();
    }
  }

  /** Runs the service command the app last sent, as the system would. */
  private void deliver() {
    Intent intent;
    do {
      // Skips started-service intents for other components; the assert fails if the queue runs dry
      // before a download command turns up.
      intent = shadowOf(app).getNextStartedService();
      assertTrue("a download command", intent != null);
    } while (!AppDownloadService.class.getName().equals(intent.getComponent().getClassName()));
    // Created once per test, so every command reaches the same service instance.
    if (service == null) {
      service = Robolectric.buildService(AppDownloadService.class, intent).create();
    }
    service.withIntent(intent).startCommand(0, 1);
  }

  private void waitForState(AppData data, int state) throws InterruptedException {
    // Up to 1000 polls of 10 ms, about 10 s, idling the main looper so posted state changes land.
    for (int i = 0; i < 1000 && data.mState != state; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals(state, data.mState);
  }

  /** The app's row in the download table: status 13 in the finished list, else in the unfinished. */
  private int storedStatus(AppData data) {
    return storedStatus(data.mDownloadInfo.id);
  }

  private int storedStatus(long id) {
    List<DownloadCache> rows = DownloadDbManager.queryDownloadList(true);
    // Joins both lists, so a row is found whichever status it has.
    rows.addAll(DownloadDbManager.queryDownloadList(false));
    for (DownloadCache row : rows) {
      if (row.downloadId == id) {
        return row.state;
      }
    }
    // -1 means no row, which the cancel test expects after removal.
    return -1;
  }

  private AppData storeApp(String path) {
    AppData game = AppDataManager.getInstance().obtainAppData("com.example.game");
    game.mPackageName = "com.example.game";
    game.mApkName = "Game";
    game.mNetInfo = new AppNetInfo();
    // Points the app at the local server on its chosen port.
    game.mNetInfo.mDownloadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + path;
    game.mNetInfo.mFileName = "game.apk";
    game.mNetInfo.mVersion = 3;
    game.resetAppState();
    return game;
  }

  @Test
  public void appDownloadStartsPausesResumesAndFinishes() throws Exception {
    AppData game = storeApp("/game.apk");
    // Gives the device a connected Wi-Fi and mounted external storage before the download starts.
    com.taldalia.avatar.AppStart.connectWifi();
    AppActionBtn button = new AppActionBtnVDetail(app);
    button.setAppData(game);
    button.performClick();
    deliver();
    waitForState(game, AppData.STATE.DOWNLOAD_ING);
    // Waits until some bytes are counted, so the pause falls while the server is stalled mid-body.
    for (int i = 0; i < 500 && game.mDownloadInfo.progress.downloadedSize == 0; i++) {
      Thread.sleep(10);
    }

    button.performClick();
    deliver();
    waitForState(game, AppData.STATE.DOWNLOAD_PAUSE);
    assertEquals(AppData.STATE.DOWNLOAD_PAUSE, storedStatus(game));
    // Released only after the pause is stored, so the first response finishes against a client
    // that has already stopped.
    release.countDown();

    button.performClick();
    deliver();
    // 13 is the finished status; polls as in waitForState.
    for (int i = 0; i < 1000 && storedStatus(game) != 13; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals(13, storedStatus(game));
    File apk = new File(game.getInstallApkPath());
    assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
    // The last request carried a Range, so the resume continued from the bytes on disk.
    assertTrue("resumed with a Range: " + ranges, ranges.get(ranges.size() - 1).startsWith("bytes="));
  }

  @Test
  public void aRefusedDownloadPausesWithItsErrorAndCancelRemovesIt() throws Exception {
    // No context serves this path, so the server answers 404.
    AppData game = storeApp("/missing.apk");
    com.taldalia.avatar.AppStart.connectWifi();
    DownloadUtils.startDownload(app, game, true);
    deliver();
    waitForState(game, AppData.STATE.DOWNLOAD_PAUSE);
    // Kept now because cancel clears mDownloadInfo, as the last assert shows.
    long id = game.mDownloadInfo.id;
    assertEquals(AppData.STATE.DOWNLOAD_PAUSE, storedStatus(id));
    assertTrue(game.mDownloadInfo.progress.errorMessage != null);

    DownloadUtils.cancelDownload(app, game);
    deliver();
    waitForState(game, AppData.STATE.INSTALL_HAVE);
    assertEquals(-1, storedStatus(id));
    assertEquals(null, game.mDownloadInfo);
  }
}
