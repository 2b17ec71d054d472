/*
 * Runs as an uncaught-exception handler. It appends a timestamped stack trace to crash.log in the
 * files directory, reports the top frame as file:line through EventLogger.logError, and then
 * passes the exception to the handler it replaced.
 */
package com.kk.dict.analytics;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 调试版的异常捕捉：把崩溃堆栈写入 files/crash.log 并上报，再交给原来的处理器。
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	public CrashReporter(Context context, Thread.UncaughtExceptionHandler previous) {
		this.context = context;
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Append mode keeps earlier entries. A write failure is only logged, so reporting and
		// delegation still happen.
		try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
			writer.println(System.currentTimeMillis() + " " + thread.getName());
			ex.printStackTrace(writer);
		} catch (Exception e) {
			Log.e("CrashReporter", e.toString());
		}
		StackTraceElement[] stack = ex.getStackTrace();
		EventLogger.logError(stack.length > 0 ? stack[0].getFileName() + ":" + stack[0].getLineNumber() : thread.getName(), ex.toString());
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
