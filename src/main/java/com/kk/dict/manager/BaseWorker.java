/*
 * Runs background tasks on a fixed pool of threads shared by all subclasses. A subclass calls
 * enqueue with a handler; a worker thread takes the task and runs handler.handle, which calls
 * postResult. That sends a message to this instance's ResultHandler, so the callback runs on the
 * thread that constructed the worker.
 */
package com.kk.dict.manager;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseWorker {
    protected static final int MSG_RESULT = 1;

    private static final int MAX_THREADS = 4;
    /**
     * This queue is static and filled in the static block, so every worker subclass feeds the same
     * threads.
     */
    private static BlockingQueue<Task> taskQueue;

    /**
     * Created when the instance is constructed and bound to that thread's Looper; results are
     * delivered on that thread, and construction on a thread without a Looper throws.
     */
    private Handler resultHandler = new ResultHandler(this);

    protected static class WorkerThread extends Thread  {
        protected BlockingQueue<Task> queue;

        protected WorkerThread(BlockingQueue<Task> queue, String name) {
            super(name);
            this.queue = queue;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Blocks until a task arrives; an interrupt during the wait ends the loop and
                    // the thread.
                    Task task = queue.take();
                    task.handler.handle(task);
                    // Clears the callback reference once the handler returns, so the task no
                    // longer holds it.
                    task.result = null;
                }
            } catch (InterruptedException e) {
                // Maybe it's time to quit.
                return;
            }
        }
    }

    protected static interface TaskHandler {
        public void handle(Task task);
    }

    protected static class Task {
        int code;
        TaskHandler handler;
        Object payload;
        Object result;

        Task(int code, TaskHandler handler, Object payload, Object result) {
            this.code = code;
            this.handler = handler;
            this.payload = payload;
            this.result = result;
        }
    }

    protected static class Payload {
        int code;
        Object callback;
        Object data;
    }

    public static interface ResultCallback {
        /**
         * It's ensured that the result callback is called from caller's thread, so that
         * updating UI within this method is safe.
         */
        public void onResult(int requestCode, Object resultData);
    }

    static {
        // The pool size is capped at four, so eight cores give 4 threads and two cores give 2.
        int threads = Math.min(MAX_THREADS, Runtime.getRuntime().availableProcessors());
        taskQueue = new LinkedBlockingQueue<Task>();
        WorkerThread[] workers = new WorkerThread[threads];
        for (int i = 0; i < workers.length; ++i) {
            // All threads share one FIFO queue, so tasks start in order but may finish out of
            // order.
            workers[i] = new WorkerThread(taskQueue, "DictWorkThread: " + i);
            workers[i].start();
        }
    }

    protected BaseWorker() {
    }

    protected void enqueue(int requestCode, TaskHandler handler, Object payload,
            Object result) {
        Task task = new Task(requestCode, handler, payload, result);
        // The queue is unbounded, so add never blocks the calling thread.
        taskQueue.add(task);
    }

    protected void postResult(int requestCode, Object callback, Object resultData) {
        Payload payload = new Payload();
        payload.code = requestCode;
        payload.callback = callback;
        payload.data = resultData;
        Message msg = new Message();
        msg.what = MSG_RESULT;
        msg.obj = payload;
        // handleMessage runs later on the handler's thread, not on the worker thread calling this.
        resultHandler.sendMessage(msg);
    }
}
