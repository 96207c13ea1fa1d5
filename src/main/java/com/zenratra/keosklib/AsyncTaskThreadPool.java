package com.zenratra.keosklib;

import android.os.AsyncTask;

/**
 * An {@link AsyncTask} that runs on the shared thread pool executor instead of the serial one,
 * so that several tasks can run at the same time.
 */
public abstract class AsyncTaskThreadPool<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Executes this task on {@link AsyncTask#THREAD_POOL_EXECUTOR} without parameters. No array
     * is passed: an empty one made here would be an Object[], which a subclass's
     * doInBackground(Void...) can't take.
     */
    @SuppressWarnings("unchecked")
    public AsyncTask<Params, Progress, Result> executeOnThreadPool() {
        // The cast null is a null varargs array, so doInBackground receives params == null rather
        // than an empty array; subclasses must not read params.
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Params[]) null);
    }
}
