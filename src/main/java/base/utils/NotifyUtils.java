/*
 * Posts and updates download-progress notifications on a low-importance channel. init must run
 * first: it stores the application context that every other method uses and, on Android 8 and
 * later, creates the channel. showNotification builds a notification and keeps its builder in a
 * SparseArray under its id. updateProgress and updateContent reuse that builder, so they do
 * nothing for an id that was never shown.
 */
package base.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

/** Progress notifications (the app's own update download), kept by id. */
public class NotifyUtils {
    private static final String CHANNEL = "download";

    /**
     * Set only by init and null before it, so manager() and the builders need init to have run.
     */
    public static Context context;
    private static final SparseArray<NotificationCompat.Builder> builders = new SparseArray<>();

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager().createNotificationChannel(
                    new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Showing the same id again replaces its stored builder, which resets the icon, the text and
     * any progress bar.
     */
    public static void showNotification(int id, String ticker, String title, String text, PendingIntent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setOnlyAlertOnce(true);
        builders.put(id, builder);
        manager().notify(id, builder.build());
    }

    /** Shows done of total bytes, e.g. "1.2MB/3.9MB", with a progress bar. */
    public static void updateProgress(int id, long done, long total) {
        NotificationCompat.Builder builder = builders.get(id);
        if (builder != null) {
            // For example, 1 MB done of 4 MB gives 25. A total of 0 or less gives an indeterminate
            // bar with percent 0.
            int percent = total > 0 ? (int) (done * 100 / total) : 0;
            builder.setProgress(100, percent, total <= 0)
                    .setContentText(StringUtils.formatFileSize(done) + "/" + StringUtils.formatFileSize(total));
            manager().notify(id, builder.build());
        }
    }

    /** Ends the progress: shows text, and intent on a tap, which also clears the notification. */
    public static void updateContent(int id, String text, PendingIntent intent) {
        NotificationCompat.Builder builder = builders.get(id);
        if (builder != null) {
            // Progress 0 of 0 removes the bar. Auto-cancel removes the notification once the user
            // taps it.
            builder.setProgress(0, 0, false)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText(text)
                    .setContentIntent(intent)
                    .setAutoCancel(true);
            manager().notify(id, builder.build());
        }
    }

    /**
     * Fetched from the stored context on each call rather than kept.
     */
    private static NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
