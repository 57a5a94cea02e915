/*
 * Runs queued Runnables one at a time on the thread that built the queue, each as a handler
 * message or once that thread goes idle. enqueue appends under the pendingTasks lock and schedules
 * only when the list was empty. When a task ends, QueueHandler schedules the next one, routing it
 * by whether the head is an IdleRunnable. An int key per task lets groups be dropped with
 * removeByKey.
 */
package com.taldalia.avatarlauncher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Pair;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class TaskQueue {

    private LinkedList<Pair<Runnable, Integer>> pendingTasks = new LinkedList<Pair<Runnable, Integer>>();

    private MessageQueue messageQueue;

    private QueueHandler handler;

    /** Set while the handler runs a task; the task's end schedules the next one. */
    private boolean running;

    /**
     * Needs a thread with a Looper, since Looper.myQueue() and the no-argument Handler both bind
     * to the current thread's looper.
     */
    public TaskQueue() {
        messageQueue = Looper.myQueue();
        handler = new QueueHandler();
    }

    public void post(Runnable task) {
        enqueue(task, 0);
    }

    public void enqueue(Runnable task, int key) {
        synchronized (pendingTasks) {
            pendingTasks.add(new Pair<>(task, key));
            // Only the empty-to-one transition schedules, and not while a task runs, whose end
            // schedules the next, so only one message or idle handler is outstanding.
            if (pendingTasks.size() == 1 && !running) {
                scheduleNext();
            }
        }
    }

    public void postIdle(Runnable task) {
        postIdle(task, 0);
    }

    public void postIdle(Runnable task, int key) {
        enqueue(new IdleRunnable(task), key);
    }

    /**
     * Matches by identity. postIdle stores an IdleRunnable wrapper, so that task's original
     * runnable won't match here; removeByKey still will.
     */
    public void remove(Runnable task) {
        synchronized (pendingTasks) {
            // The queue holds pairs, so match on the pair's runnable
            Iterator<Pair<Runnable, Integer>> iter = pendingTasks.iterator();
            while (iter.hasNext()) {
                if (iter.next().first == task) {
                    iter.remove();
                }
            }
        }
    }

    public void removeByKey(int key) {
        synchronized (pendingTasks) {
            ListIterator<Pair<Runnable, Integer>> iter = pendingTasks.listIterator();
            while (iter.hasNext()) {
                // second is an Integer, so it unboxes and compares by value.
                if (iter.next().second == key) {
                    iter.remove();
                }
            }
        }
    }

    public void clear() {
        synchronized (pendingTasks) {
            pendingTasks.clear();
        }
    }

    /**
     * Runs pending tasks now on the caller's thread, outside the lock. Idle tasks don't wait for
     * idleness, and any outstanding message later finds the list empty and returns.
     */
    public void runAll() {
        LinkedList<Pair<Runnable, Integer>> temp = new LinkedList<Pair<Runnable, Integer>>();
        synchronized (pendingTasks) {
            temp.addAll(pendingTasks);
            pendingTasks.clear();
        }
        Iterator<Pair<Runnable, Integer>> iter = temp.iterator();
        while (iter.hasNext()) {
            iter.next().first.run();
        }
    }

    /**
     * Callers hold the pendingTasks lock. With A posted and then B idle-posted, A goes by message;
     * once A ends, B is at the head and adds the idle handler.
     */
    void scheduleNext() {
        if (pendingTasks.size() > 0) {
            Runnable runnable = pendingTasks.getFirst().first;
            if (runnable instanceof IdleRunnable) {
                messageQueue.addIdleHandler(handler);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    private class QueueHandler extends Handler implements MessageQueue.IdleHandler {

        public void handleMessage(Message msg) {
            Runnable runnable;
            synchronized (pendingTasks) {
                if (pendingTasks.size() == 0) {
                    return;
                }
                Pair<Runnable, Integer> pair = pendingTasks.removeFirst();
                runnable = pair.first;
                running = true;
            }
            // Run the pending task
            runnable.run();
            synchronized (pendingTasks) {
                running = false;
                scheduleNext();
            }
        }

        public boolean queueIdle() {
            this.handleMessage(null);
            // Returning false drops the idle handler after one task.
            return false;
        }
    }

    private class IdleRunnable implements Runnable {

        Runnable task;

        IdleRunnable(Runnable task) {
            this.task = task;
        }

        public void run() {
            task.run();
        }
    }
}
