/*
 * Throttles work onto a Handler: a Timer thread takes at most one queued Runnable per interval and
 * posts it. With the default 100 ms, five queued callbacks reach the handler over about half a
 * second. After quit stops the timer, Runnables still in the queue are never posted.
 */
package com.talderex.daily.image;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

final class ImageQueue {

    private static final String TAG = ImageQueue.class.getSimpleName();
    private static final int DEFAULT_INTERVAL = 100;
    private Handler mSender;
    private Timer mTimer;
    private BlockingQueue<Runnable> mQueue;

    public ImageQueue(Handler sender) {
        this(sender, DEFAULT_INTERVAL);
    }

    public ImageQueue(Handler sender, long interval) {
        mSender = sender;
        mTimer = new Timer("queue");
        mQueue = new LinkedBlockingQueue<Runnable>();
        TimerTask task = new TimerTask() {
            public void run() {
                // poll does not block, so an empty queue simply waits for the next tick.
                Runnable r = mQueue.poll();
                if (r != null) {
                    mSender.post(r);
                }
            }
        };
        mTimer.schedule(task, 0, interval);
    }

    public void add(Runnable r) {
        mQueue.offer(r);
    }

    public void quit() {
        mTimer.cancel();
    }
}
