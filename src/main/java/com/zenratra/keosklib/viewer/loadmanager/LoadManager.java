package com.zenratra.keosklib.viewer.loadmanager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs workers one at a time on a background thread, queued LOAD work before PRELOAD work and
 * otherwise in the order given, and hands each result to its worker on the main thread.
 */
public class LoadManager {

    /**
     * Runs the workers
     */
    private final ThreadPoolExecutor mExecutor;

    /**
     * Delivers the results on the main thread
     */
    private final Handler mMainHandler;

    /**
     * Keeps workers of one priority in the order given
     */
    private final AtomicLong mSequence = new AtomicLong();

    /**
     * Construct a new load manager
     */
    public LoadManager() {
        // Exactly one thread makes workers run one at a time; the priority queue orders waiting
        // tasks by compareTo, and being unbounded it always accepts new ones.
        mExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        // The idle thread ends after 1 second, so an unused manager holds no thread; the next
        // execute starts a new one.
        mExecutor.allowCoreThreadTimeOut(true);
        // Bound to the main looper, so results reach the UI thread whichever thread queued the
        // worker.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Queues a worker.
     *
     * @param worker The worker
     * @return The task, for {@link #removeLoadWorker(LoadManagerTask)}
     */
    public LoadManagerTask executeLoadWorker(WorkerCallable worker) {
        // The sequence number breaks ties within one priority, so the first queued runs first.
        LoadManagerTask task = new LoadManagerTask(worker, mSequence.getAndIncrement());
        mExecutor.execute(task);
        return task;
    }

    /**
     * Removes a worker: it is not run when still queued, and a result not yet handed on is dropped.
     * Must be called on the main thread.
     *
     * @param task The task of the worker
     */
    public void removeLoadWorker(LoadManagerTask task) {
        // Set before remove so a task the thread has already taken still sees it, in run or in the
        // posted delivery.
        task.mRemoved = true;
        mExecutor.remove(task);
    }

    /**
     * Work done in the background, whose result is used on the main thread.
     */
    public abstract static class WorkerCallable {

        /**
         * LOAD work is for what is shown now and runs before PRELOAD work
         */
        public enum Priority {
            LOAD, PRELOAD
        }

        private final Priority mPriority;

        public WorkerCallable(Priority priority) {
            mPriority = priority;
        }

        /**
         * Called on the worker thread.
         *
         * @return The result for {@link #doOnMainThread(Object)}
         */
        public abstract Object doInBackground();

        /**
         * Called on the main thread with the result of {@link #doInBackground()}.
         *
         * @param result The result
         */
        public abstract void doOnMainThread(Object result);
    }

    /**
     * A queued worker.
     */
    public class LoadManagerTask implements Runnable, Comparable<LoadManagerTask> {

        private final WorkerCallable mWorker;
        private final long mSequenceNumber;
        /**
         * Volatile because it is written on the main thread and read on the worker thread.
         */
        private volatile boolean mRemoved = false;

        LoadManagerTask(WorkerCallable worker, long sequenceNumber) {
            mWorker = worker;
            mSequenceNumber = sequenceNumber;
        }

        @Override
        public void run() {
            if (mRemoved) {
                return;
            }
            // A task removed while this runs still finishes the work; only the delivery below is
            // skipped.
            final Object result = mWorker.doInBackground();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again, as removal can come between the background work and this
                    // post.
                    if (!mRemoved) {
                        mWorker.doOnMainThread(result);
                    }
                }
            });
        }

        @Override
        public int compareTo(LoadManagerTask other) {
            // Enum order puts LOAD before PRELOAD: a PRELOAD task #3 still waiting runs after LOAD
            // task #5. A task handed straight to an idle thread is never compared.
            int byPriority = mWorker.mPriority.compareTo(other.mWorker.mPriority);
            return byPriority != 0 ? byPriority : Long.compare(mSequenceNumber, other.mSequenceNumber);
        }
    }
}
