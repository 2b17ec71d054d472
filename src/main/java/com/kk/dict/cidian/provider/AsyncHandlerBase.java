/*
 * Runs queued work on background threads and delivers results on the thread that built the object.
 * A subclass defines WorkerThreads whose queue feeds process() one task at a time in enqueue
 * order; work reports back through sendResult, which posts a CallbackMessage to the shared
 * handler, and CallbackHandler then calls the ResultCallback with code and payload on the
 * handler's thread.
 */
package com.kk.dict.cidian.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AsyncHandlerBase {

    protected static final int whatResult = 0;

    protected Handler handler;

    protected Context context;

    protected AsyncHandlerBase(Context context) {

        // Only the application context is stored, not the one passed in.
        this.context = context.getApplicationContext();

        if (Looper.myLooper() == null) {

            Looper.prepare();
        }

        // The handler binds to this thread's looper, so results arrive on the constructing thread.
        this.handler = new CallbackHandler(this);
    }

    protected static class QueuedTask {

        QueuedTask(int what, Object arg1, Object arg2) {

            this.what = what;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }

        int what;

        Object arg1;

        Object arg2;
    }

    protected static class CallbackMessage {

        int code;

        Object callback;

        Object payload;
    }

    protected abstract class WorkerThread extends Thread {

        protected WorkerThread(String name) {

            super(name);

            this.queue = new LinkedBlockingQueue<>();
        }

        protected abstract void process(QueuedTask param);

        protected void enqueue(int what, Object arg1, Object arg2) {

            QueuedTask task = new QueuedTask(what, arg1, arg2);
            this.queue.add(task);
        }

        protected void sendResult(int code, Object callback, Object payload) {

            CallbackMessage resultMessage = new CallbackMessage();
            resultMessage.code = code;
            resultMessage.callback = callback;
            resultMessage.payload = payload;

            Message message = new Message();
            message.what = whatResult;
            message.obj = resultMessage;

            handler.sendMessage(message);
        }

        public void run() {

            try {

                while (true) {

                    // take() blocks until a task arrives; interrupting the thread ends the loop
                    // silently.
                    QueuedTask task = this.queue.take();
                    this.process(task);
                    task.arg2 = null;
                }
            }
            catch (InterruptedException e) {

            }
        }

        protected BlockingQueue<QueuedTask> queue;
    }

    public interface ResultCallback {

        public void onResult(int code, Object payload);
    }

}
