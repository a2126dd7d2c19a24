/*
 * On each alarm broadcast, relaunches MainActivity in a new task and cancels the repeating alarm,
 * but only when no running task has this package as its base activity. The cancel builds the same
 * request code and receiver intent that MainActivity.setupAlarm registered, so it matches that
 * alarm.
 */
package me.empirical.android.application.fillmemory;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class OnAlarmReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("onReceive", "BroadcastReceiver, in onReceive:");

        if (!isRunning(context)) {
            Intent i = new Intent(context, MainActivity.class);
            // NEW_TASK is required to start an activity from a receiver context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Intent intentCancel = new Intent(context, OnAlarmReceive.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    0, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Asks for all running tasks and compares each base activity's package name with this package,
     * ignoring case; returns true on the first match.
     */
    public boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager
                .getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (ctx.getPackageName().equalsIgnoreCase(
                    task.baseActivity.getPackageName()))
                return true;
        }

        return false;
    }
}
