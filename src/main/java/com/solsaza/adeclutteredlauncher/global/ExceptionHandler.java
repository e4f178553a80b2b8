package com.solsaza.adeclutteredlauncher.global;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.solsaza.adeclutteredlauncher.main.MainActivity;

/**
 * The process's default handler for uncaught exceptions: it logs the throwable, starts the home
 * screen again in a new task and ends this process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Activity activity;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("ExceptionHandler", "Uncaught exception in " + thread.getName(), throwable);
        Intent intent = new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
