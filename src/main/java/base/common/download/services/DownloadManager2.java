/*
 * Keeps a queue of download tasks, runs a limited number of them at once on a background thread,
 * and records every queued, paused, finished or deleted task in the download database, in
 * notifications and in broadcasts. Callers add, pause, continue and delete tasks by URL. Each task
 * sits in one of three collections: the pending queue, the downloading list or the pausing list. A
 * paused task is swapped for a fresh task built from the same info, so it can be queued again
 * later. The manager thread pulls pending tasks whenever a slot is free. It stops after about ten
 * seconds in which no work is left, then calls the completion listener.
 */
package base.common.download.services;

import android.accounts.NetworkErrorException;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import base.common.download.cache.DownloadCache;
import base.common.download.cache.DownloadDbManager;
import base.common.download.b.DownloadFailedException;
import base.common.download.d.DownloadInfo;
import base.common.download.e.FileUtils;
import base.utils.NetworkUtils;
import base.utils.PackageUtils;
import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.activity.DownloadActivity;
import com.taldalia.avatar.appcenter.model.AppData;
import com.taldalia.avatar.models.LogL;

import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DownloadManager2 extends Thread {
    private Context context;
    /**
     * Cap on tasks in downloadingTasks at once; pollIfFree hands out nothing while 3 are running.
     */
    private final static int MAX_DOWNLOADING = 3;
    /**
     * Cap on pending, downloading and paused tasks together; checkStorageAndQueue refuses a new
     * task once the total reaches 100.
     */
    private final static int MAX_TASKS = 100;
    /**
     * Read by the manager thread and written by callers, so it is volatile; once false, the run
     * loop ends after its current poll.
     */
    private volatile Boolean running = false;
    /**
     * Shared by all tasks, so progress throttling is global: if task A reports at 0 ms and task B
     * at 800 ms, B's report is dropped.
     */
    private long lastReportTime;
    private static final long REPORT_INTERVAL = 1500;
    /**
     * Rebuilt on each visible broadcast, so no notification settings carry over between states.
     */
    private android.support.v4.app.NotificationCompat.Builder notificationBuilder;

    /**
     * Holds tasks waiting for a free slot; the manager thread takes them from it.
     */
    private TaskQueue taskQueue;
    private OnQueueCompleteListener queueCompleteListener;

    /**
     * Called once, from the manager thread, after the run loop has stopped.
     */
    interface OnQueueCompleteListener {
        void onQueueComplete();
    }

    /**
     * Wraps the pending FIFO queue. Polling it also checks the slot limit and the idle timeout.
     */
    private class TaskQueue {
        private Queue<DownloadTask> pendingQueue;
        /**
         * Counts consecutive one-second checks that found all work done; reset whenever work
         * appears or a task is handed out.
         */
        private int counter = 0;

        public TaskQueue() {
            pendingQueue = new LinkedList<DownloadTask>();
        }

        /**
         * LinkedList.offer always returns true, so the log only confirms the enqueue.
         */
        public void offerTask(DownloadTask task) {
            LogL.d("offer>>>>>" + pendingQueue.offer(task));
        }

        /**
         * Locks the manager's own monitor, the same lock the synchronized methods use, so the slot
         * count and the queue are read together.
         */
        private DownloadTask pollIfFree() {
            synchronized (DownloadManager2.this) {
                if (downloadingTasks.size() >= MAX_DOWNLOADING) {
                    return null;
                }
                return pendingQueue.poll();
            }
        }

        /**
         * Blocks the manager thread until a slot is free and a task is pending, checking once a
         * second. It returns null when running turns false, either set by a caller or by the idle
         * timeout here.
         */
        public DownloadTask pollTask() {
            DownloadTask t = null;
            // 等待空闲下载位和待下载任务，连续多次检查到所有任务完成后停止
            while (running && (t = pollIfFree()) == null) {
                try {

                    // isAllTasksDone may also requeue paused tasks that failed on the network,
                    // when the network is back, so this check can itself create work.
                    if (isAllTasksDone()) {
                        counter++;
                    } else {
                        counter = 0;
                    }
                    // counter must pass 10, so stopping takes 11 checks in a row that find all
                    // work done: about ten one-second sleeps, then a stop without sleeping.
                    if (counter <= 10) {
                        sleep(1000);
                    } else {
                        LogL.d("DownloadManager taskQueue poll checkAllTaskComplete>>");
                        running = false;
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reset on every exit, so a task handed out restarts the idle count.
            counter = 0;
            return t;
        }

        /**
         * Out-of-range indexes return null instead of throwing.
         */
        public DownloadTask getTaskAt(int index) {
            if (index >= size()) {
                return null;
            }
            // The cast holds because the constructor always creates a LinkedList; get(index) walks
            // the list, so it takes linear time.
            return ((LinkedList<DownloadTask>) pendingQueue).get(index);
        }

        public int size() {
            return pendingQueue.size();
        }

        /**
         * An out-of-range index gives a null task, and removing null matches nothing unless a null
         * was queued.
         */
        public boolean removeAt(int index) {
            DownloadTask task = getTaskAt(index);
            return pendingQueue.remove(task);
        }

        public boolean removeTask(DownloadTask task) {
            return pendingQueue.remove(task);
        }

    }

    /**
     * Tasks handed to the executor and not yet completed, paused or deleted; both run and the
     * synchronized methods change it.
     */
    private List<DownloadTask> downloadingTasks;
    /**
     * Paused tasks, each a fresh never-executed copy made by pauseOnError or pausePendingTask,
     * which is what lets resumePausedTask queue it again.
     */
    private List<DownloadTask> pausingTasks;


    /**
     * Does not start the thread; startManage or the first startTask does that.
     */
    public DownloadManager2(Context context, OnQueueCompleteListener listener) {
        super();
        this.context = context;
        taskQueue = new TaskQueue();
        downloadingTasks = new ArrayList<DownloadTask>();
        pausingTasks = new ArrayList<DownloadTask>();
        queueCompleteListener = listener;
    }

    @Override
    public void run() {
        super.run();
        // Each pass blocks inside pollTask, so the loop does not spin; a null result only happens
        // when the loop is about to stop.
        while (running) {
            DownloadTask task = taskQueue.pollTask();
            if (task != null) {
                LogL.d("DownloadManager taskQueue run DownloadTask>>" + task);
                // Added under the lock before execution, so pollIfFree counts the task against
                // MAX_DOWNLOADING right away.
                synchronized (this) {
                    downloadingTasks.add(task);
                }
                // The thread-pool executor lets several tasks run in parallel, where AsyncTask's
                // default executor would run them one at a time.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        LogL.d("DownloadManager RUN Complete>>>>>>");
        // Reached both from closeManage and from the idle timeout in pollTask.
        queueCompleteListener.onQueueComplete();
    }

    /**
     * Sets running before start so the run loop does not exit at once.
     */
    public void startManage() {
        LogL.d("DownloadManager startManage>>>>");
        running = true;
        super.start();
        initNothing();
    }

    /**
     * Only returns once run has finished. Because the poll loop stops once running is false,
     * join blocks for at most about one poll interval.
     */
    public void closeManage() {
        // running is cleared first, so a pollTask in progress stops at its next check while the
        // tasks are being paused.
        LogL.d("DownloadManager closeManage>>>>");
        running = false;
        // Each paused task is replaced by a fresh copy kept in pausingTasks, so its state survives
        // after the thread stops.
        pauseAllTasks();
        try {
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the flag only; the thread may still be finishing its last poll.
     */
    public boolean isManaging() {
        return running;
    }

    /**
     * Searches the downloading, paused and pending tasks in turn, and returns true on the first
     * URL match.
     */
    public synchronized boolean hasUrl(String url) {
        for (Iterator<DownloadTask> iterator = downloadingTasks.iterator();
             iterator.hasNext(); ) {
            DownloadTask downloadTask = iterator.next();
            if (downloadTask.isSameUrl(url)) {
                return true;
            }
        }
        for (Iterator<DownloadTask> iterator = pausingTasks.iterator();
             iterator.hasNext(); ) {
            DownloadTask downloadTask = iterator.next();
            if (downloadTask.isSameUrl(url)) {
                return true;
            }
        }
        // Indexed access into the LinkedList makes this loop quadratic in the queue length,
        // bounded by MAX_TASKS.
        for (int i = 0; i < taskQueue.size(); i++) {
            DownloadTask task = taskQueue.getTaskAt(i);
            if (task.isSameUrl(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws with a user-facing message when storage is missing or unusable, or when pending,
     * downloading and paused tasks together already number MAX_TASKS, so at most 100 tasks exist
     * at a time.
     */
    private void checkStorageAndQueue() throws Exception {
        if (!FileUtils.isStorageReady()) {
            LogL.d("DownloadManager addTask>> 未发现SD卡");
            throw new Exception(context.getString(R.string.download_sdcard_error));
        } else if (!FileUtils.isSdcardMounted()) {
            LogL.d("DownloadManager addTask>> SD卡不能读写");
            throw new Exception(context.getString(R.string.download_sdcard_error));
        } else if (totalTaskCount() >= MAX_TASKS) {
            //超过最大下载任务
            LogL.d("DownloadManager addTask>> 下载任务列表已满");
            throw new Exception(context.getString(R.string.download_task_list_full));
        }
    }

    /**
     * Synchronized, so the limit check and the duplicate check in startTask see the same lists as
     * the enqueue.
     */
    public synchronized void addTask(DownloadInfo info) throws Exception {
        LogL.d("DownloadManager addTask>>" + info.url);
        try {
            checkStorageAndQueue();

            // The same exception is logged and thrown again, so callers still get the storage,
            // limit or duplicate message.
            DownloadTask task = createDownloadTask(info);
            LogL.d("DownloadManager createDownloadTask end>>");
            startTask(task);

        } catch (Exception e1) {
            LogL.d("DownloadManager addTask  Exception>>>" + e1);
            throw e1;
        }
    }

    /**
     * The listener closes over this manager, so task callbacks come back into the synchronized
     * methods here.
     */
    private DownloadTask createDownloadTask(DownloadInfo downloadInfo) throws MalformedURLException {
        DownloadTaskListener listener = new DownloadTaskListener() {
            @Override
            public void onProgress(DownloadTask task) {
                reportProgress(task);
            }

            @Override
            public void onStart(final DownloadTask task) {
            }

            @Override
            public void onComplete(DownloadTask task) {
                completeTask(task, null);
            }

            @Override
            public void onCancel(DownloadTask task) {

            }

            @Override
            public void onError(DownloadTask task, Throwable e) {
                // Every error pauses the task with its message, DownloadFailedException too.
                // Socket errors get the no-network text instead, and IllegalArgumentException
                // gets a fixed message.
                if (e != null && e instanceof DownloadFailedException) {
                    pauseOnError(task, e.getMessage());
                } else {
                    String errorReason = null;
                    if (e != null) {
                        errorReason = e.getMessage();
                    }
                    // instanceof is false for null, so a null error gives a pause with a null
                    // reason.
                    if (e instanceof IllegalArgumentException) {
                        errorReason = "参数错误";
                    } else if (e instanceof SocketException
                            || e instanceof SocketTimeoutException) {
                        errorReason = context.getResources().getString(R.string.no_network);
                    }
                    pauseOnError(task,errorReason);
                }
            }
        };
        // Each call makes a new task object, even for the same info; pause and delete rely on
        // that.
        DownloadTask task = new DownloadTask(context, downloadInfo, listener);
        return task;
    }

    /**
     * Searches pending tasks first, then downloading, then paused. An already-paused task only
     * gets state 23 broadcast again.
     */
    public synchronized void pauseTask(DownloadInfo info) {
        LogL.d("DownloadManager pauseTask>>>>");
        DownloadTask task = null;
        for (int i = 0; i < taskQueue.size(); i++) {
            task = taskQueue.getTaskAt(i);
            if (task != null && task.getDownloadInfo().url.equals(info.url)) {
                pausePendingTask(task);
                return;
            }
        }
        // The list is changed and the loop returns at once, so the iterator is never used after
        // the change.
        for (Iterator<DownloadTask> iterator = downloadingTasks.iterator(); iterator.hasNext(); ) {
            task = iterator.next();
            if (task.getDownloadInfo().url.equals(info.url)) {
                downloadingTasks.remove(task);
                pauseOnError(task, null);
                return;
            }
        }
        LogL.d("DownloadManager pauseTask not find in mDownloadingTasks>>>>");
        for (Iterator<DownloadTask> it = pausingTasks.iterator(); it.hasNext(); ) {
            task = it.next();
            if (task.getDownloadInfo().url.equals(info.url)) {
                broadcastState(task,
                        23,
                        null);
                return;
            }
        }
        LogL.d("DownloadManager pauseTask not find in mPausingTasks>>>>");
    }

    /**
     * Pauses pending tasks, then downloading ones; each paused task becomes a fresh copy in
     * pausingTasks.
     */
    public synchronized void pauseAllTasks() {
        DownloadTask task = null;
        // Goes backwards because pausePendingTask removes from the queue, so the indexes still to
        // visit stay valid.
        for (int i = taskQueue.size() - 1; i >= 0; i--) {
            task = taskQueue.getTaskAt(i);
            if (task != null) {
                pausePendingTask(task);
            }
        }

        // Goes backwards because pauseOnError removes the task from downloadingTasks.
        for (int i = downloadingTasks.size() - 1; i >= 0; i--) {
            task = downloadingTasks.get(i);
            if (task != null) {
                pauseOnError(task,null);
            }
        }
    }


    /**
     * Removes the first match for the URL from each collection. It then builds a throwaway task
     * from the info and runs removeTask again, so the file and the database row are deleted even
     * when no collection held the task.
     */
    public synchronized void deleteTask(DownloadInfo info) {
        LogL.d("DownloadManager deleteTask>>>>" + info.url);
        DownloadTask task = null;
        String url = info.url;
        // The break right after the list change keeps the iterator from being used on a changed
        // list.
        for (Iterator<DownloadTask> iterator = downloadingTasks.iterator(); iterator.hasNext(); ) {
            task = iterator.next();
            if (task.getDownloadInfo().url.equals(url)) {
                LogL.d("DownloadManager deleteTask FROM mDownloadingTasks>>>>");
                downloadingTasks.remove(task);
                removeTask(task);
                break;
            }
        }
        for (int i = 0; i < taskQueue.size(); i++) {
            task = taskQueue.getTaskAt(i);
            if (task.getDownloadInfo().url.equals(url)) {
                LogL.d("DownloadManager deleteTask FROM mTaskQueue>>>>");
                taskQueue.removeTask(task);
                removeTask(task);
                break;
            }
        }
        // Tasks with a null URL are purged along the way through iterator.remove, which the
        // iterator allows; the matching task is removed through the list and the loop breaks at
        // once.
        for (Iterator<DownloadTask> iterator = pausingTasks.iterator(); iterator.hasNext(); ) {
            task = iterator.next();
            DownloadInfo temp = task.getDownloadInfo();
            if (temp == null) {
                continue;
            }
            if (temp.url == null) {
                LogL.d("DownloadManager deleteTask mPausingTasks DELETE NULL URL task>>>>");
                iterator.remove();
                removeTask(task);
            } else if (temp.url.equals(url)) {
                LogL.d("DownloadManager deleteTask FROM mPausingTasks>>>>");
                pausingTasks.remove(task);
                removeTask(task);
                break;
            }
        }
        try {
            LogL.d("DownloadManager deleteTask FROM NULL>>>>");
            // createDownloadTask can throw MalformedURLException; that is only logged, so deletion
            // never reports failure.
            task = createDownloadTask(info);
            removeTask(task);
        } catch (Exception e1) {
            LogL.d("DownloadManager deleteTask Exception >>" + e1);
        }
    }

    /**
     * A paused task is queued again. Otherwise the info is added as a new task, and any storage,
     * limit or duplicate error is only logged.
     */
    public synchronized void continueTask(DownloadInfo info) {
        String url = info.url;
        LogL.d("DownloadManager continueTask>>>>" + url);
        DownloadTask task = null;
        for (Iterator<DownloadTask> iterator = pausingTasks.iterator(); iterator.hasNext(); ) {
            task = iterator.next();
            if (task.getDownloadInfo().url.equals(url)) {
                resumePausedTask(task);
                return;
            }
        }
        LogL.d("DownloadManager Task GONE RE ADD>>>>" + url);
        try {
            addTask(info);
        } catch (Exception e) {
            LogL.d("DownloadManager Task GONE RE ADD Exception>>>>" + e);
        }
    }

    /**
     * Called by startManage, but has no body.
     */
    private void initNothing() {
    }

    /**
     * Runs under addTask's lock. It starts the manager thread if it isn't alive, refuses duplicate
     * URLs, and otherwise saves, queues and broadcasts the task.
     */
    private void startTask(DownloadTask task) throws Exception {
        if (!isAlive()) {
            startManage();
        }
        // hasUrl uses the same monitor; the lock is reentrant, so this does not block.
        if (hasUrl(task.getDownloadInfo().url)) {
            throw new Exception(context.getString(R.string.download_task_added_before));
        } else {
            // Status 11 is the value the code also sets on resume and checks before showing
            // progress notifications.
            task.getDownloadInfo().status = 11;
            // Saved before queueing, so the database row exists before any progress, pause or
            // completion update.
            DownloadDbManager.saveDownload(new DownloadCache(task.getDownloadInfo().model));
            taskQueue.offerTask(task);
            broadcastState(task,
                    21,
                    null);

            if (task.getDownloadInfo().model instanceof AppData) {
                AppData p = (AppData) task.getDownloadInfo().model;
                PackageUtils.updatePackageState(context, p.mPackageName);
            }
        }


    }

    /**
     * Stops the task, deletes its file and database row, and unlinks the model before broadcasting
     * state 25, so listeners see the model already detached.
     */
    private void removeTask(DownloadTask task) {
        task.stopDownload();
        task.deleteDownloadFile();
        DownloadDbManager.deleteDownload(task.getDownloadInfo().id);
        // Info without a model skips the unlink; broadcastState also skips notifications and
        // broadcasts for it.
        if (task.getDownloadInfo().model != null) {
            task.getDownloadInfo().model.setDownloadInfo(null);
        }
        broadcastState(task,
                25,
                null);
        if (task.getDownloadInfo().model instanceof AppData) {
            AppData p = (AppData) task.getDownloadInfo().model;
            PackageUtils.updatePackageState(context, p.mPackageName);
        }
    }

    /**
     * Deletes only visible tasks, plus paused tasks whose URL is null, from all three collections;
     * invisible tasks are kept.
     */
    public synchronized void deleteAllTasks() {
        LogL.d("DownloadManager deleteTask FROM mTaskQueue>>>>Start");
        // The queue is copied first because removing while walking it by index would skip items.
        LinkedList<DownloadTask> tasks = new LinkedList<>();
        for (int i = 0; i < taskQueue.size(); i++) {
            DownloadTask task = taskQueue.getTaskAt(i);
            tasks.add(task);
        }
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            if (task.getDownloadInfo().visible) {
                LogL.d("DownloadManager deleteTask FROM mTaskQueue>>>>");
                taskQueue.removeTask(task);
                removeTask(task);
            }
        }

        LogL.d("DownloadManager deleteTask FROM mDownloadingTasks>>>>Start");
        // Snapshots let the loops remove from the live lists without a
        // ConcurrentModificationException.
        ArrayList<DownloadTask> tasks2 = new ArrayList<>();
        tasks2.addAll(downloadingTasks);
        for (DownloadTask task : tasks2) {
            if (task.getDownloadInfo().visible) {
                LogL.d("DownloadManager deleteTask FROM mDownloadingTasks>>>>");
                downloadingTasks.remove(task);
                removeTask(task);
            }
        }


        LogL.d("DownloadManager deleteTask FROM mPausingTasks>>>>Start");
        tasks2.clear();
        tasks2.addAll(pausingTasks);
        for (DownloadTask task : tasks2) {
            DownloadInfo temp = task.getDownloadInfo();
            if (temp == null) {
                continue;
            }
            // Tasks with a null URL are deleted whether visible or not.
            if (temp.url == null) {
                LogL.d("DownloadManager deleteTask mPausingTasks DELETE NULL URL task>>>>");
                pausingTasks.remove(task);
                removeTask(task);
            } else {
                if (temp.visible) {
                    LogL.d("DownloadManager deleteTask FROM mPausingTasks>>>>");
                    pausingTasks.remove(task);
                    removeTask(task);
                }
            }
        }
    }

    /**
     * Shows a toast for non-null tips unless the info is silent. For visible info it updates or
     * cancels the notification. Then it tells the model and sends the intent broadcast; info
     * without a model gets neither.
     */
    private void broadcastState(DownloadTask task, final int downstate, final String tips) {
        LogL.d("DownloadManager reportStateChanged>>>" + downstate);
        DownloadInfo info = task.getDownloadInfo();
        if (tips != null && !info.silent) {
            ToastUtils.showToast(context, tips);
        }
        // Each URL's hashCode is its notification id, so the updates and cancels below always hit
        // the same notification for one download.
        if (info != null && info.model != null) {
            NotificationManager noticeManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (info.visible) {
                // A fresh builder each time keeps values from earlier states off this
                // notification.
                notificationBuilder = new NotificationCompat.Builder(context);
                switch (downstate) {
                    case 21:
                        info.notificationClosed = false;
                        break;
                    case 22:
                        // Progress is shown only while status is 11 and the user hasn't closed it.
                        // Otherwise the notification is cancelled, so late progress after a pause
                        // does not bring it back.
                        if (info.status == 11 && !info.notificationClosed) {
                            notificationBuilder.setContentTitle(((AppData) info.model).mApkName)
                                    .setContentIntent(createContentIntent())
                                    .setSmallIcon(android.R.drawable.stat_sys_download);
                            notificationBuilder.setProgress(100, (int) info.progress.percent, false);
                            notificationBuilder.setContentText(String.format("%s/%s", FileUtils.formatFileSize(info.progress.previousSize + info.progress.downloadedSize),
                                    FileUtils.formatFileSize(info.progress.totalSize)));
                            // Example: 40 MB from earlier runs plus 10 MB now of a 100 MB file
                            // shows 50 MB/100 MB at 50 percent.
                            noticeManager.notify(info.url.hashCode(), notificationBuilder.build());
                        } else {
                            noticeManager.cancel(info.url.hashCode());
                        }
                        break;
                    case 24:
                    case 25:
                        // Flags the notification closed, so any progress broadcast still on its
                        // way is cancelled instead of shown.
                        info.notificationClosed = true;
                        if (info.url != null) {
                            noticeManager.cancel(info.url.hashCode());
                        }
                        break;
                    default:
                        noticeManager.cancel(info.url.hashCode());
                        break;
                }
            }
            // The model hears about every state, including for invisible downloads that get no
            // notification.
            info.model.reportStateChanged(downstate, tips);
            broadcastState(task.getDownloadInfo(), downstate);
        }
    }

    /**
     * Sends the full info with its state as an explicit package broadcast, then a bare local
     * broadcast; any failure is only printed.
     */
    private void broadcastState(DownloadInfo info, int downstate) {
        Intent intent = new Intent("com.taldalia.avatar.download.action");
        intent.putExtra("downstate", downstate);
        intent.putExtra("downloadInfo", info);
        if (context != null) {
            // Setting the package keeps the broadcast inside this app.
            intent.setPackage(context.getPackageName());
        }
        try {
            context.sendBroadcast(intent);
            // The app center's download and update lists listen in-process under this action.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("DownloadManager"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because tasks report from executor threads, and lastReportTime is shared.
     */
    private synchronized void reportProgress(DownloadTask task) {
        long now = System.currentTimeMillis();
        // Strictly more than 1500 ms must pass: reports at 0 and 1600 ms broadcast, one at 1000 ms
        // is dropped.
        if (now - lastReportTime > REPORT_INTERVAL) {
            broadcastState(task, 22, null);
            lastReportTime = System.currentTimeMillis();
        }
    }

    /**
     * Moves a paused copy back to the pending queue, sets status 11 in memory and in the database,
     * and clears the error text.
     */
    private synchronized void resumePausedTask(DownloadTask task) {
        if (task != null) {
            pausingTasks.remove(task);
            // The copy in pausingTasks has never been executed, so the run loop may start it;
            // AsyncTask allows one execution per instance.
            taskQueue.offerTask(task);
            task.getDownloadInfo().status = 11;
            task.getDownloadInfo().progress.errorMessage = null;
            DownloadDbManager.updateDownloadStatus(task.getDownloadInfo().id,
                    11, null);
            broadcastState(task,
                    23,
                    null);
            if (task.getDownloadInfo().model instanceof AppData) {
                AppData p = (AppData) task.getDownloadInfo().model;
                PackageUtils.updatePackageState(context, p.mPackageName);
            }
        }
    }

    /**
     * Acts only if the task is still downloading. A task paused or deleted before it calls back is
     * not marked complete.
     */
    private synchronized void completeTask(DownloadTask task, Throwable e) {
        LogL.d("DownloadManager completeTask>>>" + e);
        // The Throwable parameter is only logged; onComplete always passes null.
        if (downloadingTasks.contains(task)) {
            task.getDownloadInfo().status = 13;
            downloadingTasks.remove(task);
            DownloadDbManager.updateDownloadStatus(task.getDownloadInfo().id,
                    13, null);
            broadcastState(task, 24,
                    null);
            if (task.getDownloadInfo().model instanceof AppData) {
                AppData p = (AppData) task.getDownloadInfo().model;
                PackageUtils.updatePackageState(context, p.mPackageName);
            }
        }
    }

    /**
     * Stops the task and records status 12 with its progress in the database. A fresh copy goes
     * into pausingTasks and state 23 is broadcast; any failure is logged and swallowed.
     */
    private synchronized void pauseOnError(DownloadTask task, String errorReason) {
        LogL.d("DownloadManager pauseDownloadingTask error>>>" + errorReason);
        if (task != null) {
            try {
                Throwable e = task.mThrowError;
                long id = task.getDownloadInfo().id;
                DownloadInfo info = task.getDownloadInfo();
                info.progress.errorMessage = errorReason;
                // Stopping before the swap keeps the old task from reporting progress for a
                // download that now belongs to the copy.
                task.stopDownload();
                if (downloadingTasks.contains(task)) {
                    downloadingTasks.remove(task);
                }
                DownloadDbManager.updateDownloadStatus(id,
                        12, info.progress);
                // A finished or cancelled AsyncTask cannot run again, so the paused state is kept
                // in a new task built from the same info.
                DownloadTask task2 = createDownloadTask(info);
                task2.getDownloadInfo().status = 12;
                // The cause is copied so isNetworkError can later pick this task for automatic
                // resume.
                task2.mThrowError = e;
                pausingTasks.add(task2);
                broadcastState(task2, 23,
                        errorReason);
                if (task2.getDownloadInfo().model instanceof AppData) {
                    AppData p = (AppData) task2.getDownloadInfo().model;
                    PackageUtils.updatePackageState(context, p.mPackageName);
                }
            } catch (Exception e1) {
                LogL.d("DownloadManager pauseDownloadingTask Exception>>" + e1);
            }
            LogL.d("DownloadManager pauseDownloadingTask END>>>");
        }
    }

    /**
     * Pauses a queued task without a cause, so it is never chosen for automatic network resume.
     */
    private synchronized void pausePendingTask(DownloadTask task) {
        if (task != null) {
            task.stopDownload();
            try {
                taskQueue.removeTask(task);
                // Removed from the queue first so the run loop cannot hand it out while its copy
                // is being made.
                DownloadTask task2 = createDownloadTask(task.getDownloadInfo());
                task2.getDownloadInfo().status = 12;
                pausingTasks.add(task2);
                DownloadDbManager.updateDownloadStatus(task2.getDownloadInfo().id,
                        12, task2.getDownloadInfo().progress);
                broadcastState(task2,
                        23,
                        null);
            } catch (Exception e) {
                LogL.d("DownloadManager pausePendingTask Exception>>" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts the pending queue, not the running tasks.
     */
    private int downloadingCount() {
        return taskQueue.size();
    }

    private int downloadingListSize() {
        return downloadingTasks.size();
    }

    private int pausingCount() {
        return pausingTasks.size();
    }

    /**
     * Pending, running and paused tasks together, compared against MAX_TASKS.
     */
    private int totalTaskCount() {
        return downloadingCount() + downloadingListSize() + pausingCount();
    }


    /**
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1, so every
     * notification opens the download list the same way.
     */
    private PendingIntent createContentIntent() {
        Intent intent = new Intent(context, DownloadActivity.class);
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Only a recorded error counts. Tasks paused by the user have none and are never picked.
     */
    private boolean isNetworkError(DownloadTask task) {
        if (task.mThrowError != null) {
            LogL.d("DownloadManager isNetworkError mThrowError>>" + task.mThrowError);
        }
        // SocketTimeoutException is not a SocketException subclass, so both checks are needed.
        return (task.mThrowError != null) &&
                (task.mThrowError instanceof NetworkErrorException
                        || task.mThrowError instanceof SocketException
                        || task.mThrowError instanceof SocketTimeoutException);
    }

    //尝试恢复网络错误的任务
    public synchronized void resumeNetworkTasks() {
        // A copy is walked because resumePausedTask removes from pausingTasks.
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        tasks.addAll(pausingTasks);
        for (DownloadTask task2 : tasks) {
            if (isNetworkError(task2)) {
                resumePausedTask(task2);
            }
        }
    }

    /**
     * Has a side effect: paused tasks that failed on the network are requeued when the network is
     * available. Any such task, requeued or not, makes the result false, so the idle timeout keeps
     * waiting for it.
     */
    public synchronized boolean isAllTasksDone() {
        boolean isAllDone = true;
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        tasks.addAll(pausingTasks);
        boolean hasNetworkException = false;
        for (DownloadTask task2 : tasks) {
            if (isNetworkError(task2)) {
                hasNetworkException = true;
                // When the network is down the task stays paused, but it still blocks the done
                // result below.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    resumePausedTask(task2);
                }
            }
        }
        isAllDone = isAllDone && (hasNetworkException == false);

        // Done means no network-failed paused tasks, nothing downloading and nothing pending;
        // paused tasks without a network error don't count.
        return isAllDone && downloadingTasks.size() <= 0
                && taskQueue.size() <= 0;
    }
}
