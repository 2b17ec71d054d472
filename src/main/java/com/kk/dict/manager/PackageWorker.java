/*
 * request packs [id, flags] as the payload, with the caller's request code as the task code. One
 * handler, shared by all requests, unboxes the pair and posts whatever load returns under that
 * same code.
 */
package com.kk.dict.manager;

/**
 * A worker over one data package: request reads the entry of one character on a worker thread
 * and posts it under the request code. Subclasses say what load reads.
 */
public abstract class PackageWorker extends BaseWorker {

  private TaskHandler handler = new TaskHandler() {
    @Override
    public void handle(Task task) {
      // The payload is [id, flags] as built by request; task.code is the request code.
      Object[] data = (Object[]) task.payload;
      // The casts rely on request boxing id as an Integer and flags as a Long.
      postResult(task.code, task.result, load((Integer) data[0], (Long) data[1]));
    }
  };

  /**
   * Runs on a worker thread.
   */
  protected abstract Object load(int id, long flags);

  public void request(int requestCode, int id, long flags, ResultCallback callback) {
    // A null callback drops the request silently.
    if (callback != null) {
      // Autoboxing stores id as an Integer and flags as a Long, which is what the handler casts
      // back to.
      enqueue(requestCode, handler, new Object[] { id, flags }, callback);
    }
  }
}
