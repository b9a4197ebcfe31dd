/*
 * Turns unlock log and app usage times into display strings: durations as HH:mm:ss and screen-on
 * instants as locale date or time text. Every method sets the one static Date just before
 * formatting it.
 */
package evvelix.com.unlockloghistory.util;

import android.content.Context;

import com.evvelix.unlockloghistory.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import evvelix.com.unlockloghistory.data.pojo.PackageUsage;
import evvelix.com.unlockloghistory.data.pojo.UnlockLog;

public class LogFormatUtils
{
	private static Date sharedDate = new Date(); // Shared date object reused by all formatting methods

	public static String getLogDurationText(Context context, UnlockLog log)
	{
		String text = "";
		// A screen-off time of -1 gives an empty string, so no duration is shown.
		if(log.getScreenOffTime() != -1){
			String timeText = formatDuration(log.getScreenOffTime() - log.getScreenOnTime());
			text = context.getString(R.string.unlock_log_item_duration)	 + " " + timeText;
		}
		return text;
	}

	/**
	 * The millis are formatted as a UTC clock time, so 3,725,000 ms gives 01:01:05. Because HH
	 * wraps each day, 90,000,000 ms (25 h) gives 01:00:00.
	 */
	public static String formatDuration(long millis)
	{
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		sharedDate.setTime(millis);
		return timeFormat.format(sharedDate);
	}

	public static String formatDate(UnlockLog log)
	{
		return formatDate(log.getScreenOnTime());
	}

	public static String formatTime(UnlockLog log)
	{
		sharedDate.setTime(log.getScreenOnTime());
		// Uses the default locale and time zone, as does formatDate.
		return DateFormat.getTimeInstance().format(sharedDate);
	}

	public static String formatDate(long time)
	{
		sharedDate.setTime(time);
		return DateFormat.getDateInstance().format(sharedDate);
	}

	public static String getUsageDurationText(Context context, PackageUsage usage)
	{
		String durationText = formatDuration(usage.getDurationInMiliSecs());
		return context.getString(R.string.app_usage_duration) + " " + durationText;
	}
}
