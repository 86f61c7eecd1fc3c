/*
 * Re-issues a stored notification as a WorkManager job. doWork posts a DO_WORK message to a
 * Handler on the main looper and reports success at once. The handler then runs on the main thread
 * and reads a JSON string from private shared preferences. It pulls the title, message, time and
 * repeat flag from it and passes them to BaseNotification.SendNotification. Because success is
 * returned before the handler runs, a parse or send failure never changes the work result; it is
 * only printed.
 */
package com.ixdaro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONObject;

public class NativeWorker extends Worker {
    /**
     * The handler acts only on messages carrying this code, so other messages on it are ignored.
     */
    private final int DO_WORK = 1000;
    private final Handler mHandler;

    public NativeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Bound to the main looper, so the preference read and the notification call happen on the
        // main thread, not on the worker's background thread.
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == DO_WORK) {
                    try {
                        SharedPreferences preferences = context.getSharedPreferences("NATIVE_NOTIFICATION_SHARE", Context.MODE_PRIVATE);
                        String str = preferences.getString("NATIVE_NOTIFICATION", "");
                        // The empty default means no notification has been stored, and nothing is
                        // sent.
                        if (!str.isEmpty()) {
                            // Each typed getter throws JSONException if its key is absent or of
                            // the wrong type; the catch below absorbs that.
                            JSONObject object = new JSONObject(str);
                            String title = object.getString("NATIVE_NOTIFICATION_TITLE");
                            String message = object.getString("NATIVE_NOTIFICATION_MESSAGE");
                            long time = object.getLong("NATIVE_NOTIFICATION_TIME");
                            boolean repeat = object.getBoolean("NATIVE_NOTIFICATION_REPEAT");
                            BaseNotification.SendNotification(context, title, message, time, repeat);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @NonNull
    @Override
    public Result doWork() {
        // Obtaining the message with mHandler sets its target, which is what sendToTarget delivers
        // to.
        Message msg = Message.obtain(mHandler);
        msg.what = DO_WORK;
        msg.sendToTarget();
        return Result.success();
    }
}
