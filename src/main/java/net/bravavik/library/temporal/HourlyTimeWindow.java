/*
 * Represents a daily window between two times of day and turns it into concrete start and end
 * instants. The constructor keeps the two calendars, which must sit on the day its asserts check.
 * getTimeWindow places the window on or after a checked instant, rolls the end to the next day
 * when the window crosses midnight, and returns both instants as a Fixed. isWhen tests a single
 * instant by its time of day alone.
 */
package net.bravavik.library.temporal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressWarnings({ "ClassNamingConvention", "UnusedDeclaration" })
public class HourlyTimeWindow
{
	private final Calendar start;
	private final Calendar end;


	public HourlyTimeWindow(final Calendar start, final Calendar end)
	{
		assert start.get(Calendar.YEAR) == 1970;
		assert start.get(Calendar.MONTH) == 0;
		assert start.get(Calendar.DAY_OF_MONTH) == 1;

		assert end.get(Calendar.YEAR) == 1970;
		assert end.get(Calendar.MONTH) == 0;
		assert end.get(Calendar.DAY_OF_MONTH) == 1;

		// Start is snapped to second 0 and end to second 59, so the end minute is included in
		// full; the caller's calendars are changed and kept, not copied.
		start.set(Calendar.SECOND, 0);
		end.set(Calendar.SECOND, 59);

		this.start = start;
		this.end = end;
	}


	/**
	 * Retrieves the formatted HourlyTimeWindow, in H:M:S.
	 *
	 * @return the formatted TimeWindow
	 */
	@Override
	public String toString()
	{
		final DateFormat df = new SimpleDateFormat("HH:mm:ss");
		return String.format("start: %s, end: %s.", df.format(start.getTime()), df.format(end.getTime()));
	}


	public Fixed getNextTimeWindow()
	{
		final Calendar now = Calendar.getInstance();
		return getTimeWindow(now);
	}


	// Computes the next window as seen from the same time one calendar day earlier.
	public Fixed getPreviousTimeWindow()
	{
		final Calendar now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_MONTH, -1);
		return getTimeWindow(now);
	}


	public Fixed getTimeWindow(final Calendar whenChecked)
	{
		Calendar windowStart = getTimeOfDay(whenChecked, start);
		final Calendar checkedStart = (Calendar)windowStart.clone();
		// The window counts as upcoming only if the check falls at least a minute before its
		// start; e.g. start 08:00:00 checked at 07:59:30 gives a checkedStart of 07:59:00, which
		// is before it, so the window moves to the next day.
		checkedStart.add(Calendar.MINUTE, -1);
		if (checkedStart.before(whenChecked))
		{
			windowStart.add(Calendar.DAY_OF_MONTH, 1);
		}

		Calendar windowEnd = getTimeOfDay(windowStart, end);
		// An end earlier than the start means the window crosses midnight, e.g. 22:00 to 06:00:59
		// ends on the following day.
		if (windowEnd.before(windowStart))
		{
			windowEnd.add(Calendar.DAY_OF_MONTH, 1);
		}

		final Fixed fixedTimeWindow = new Fixed(windowStart, windowEnd);
		return fixedTimeWindow;
	}


	private static Calendar getTimeOfDay(final Calendar sourceDate, final Calendar from)
	{
		final int hour = from.get(Calendar.HOUR_OF_DAY);
		final int minute = from.get(Calendar.MINUTE);
		final int second = from.get(Calendar.SECOND);

		final Calendar windowStart = (Calendar)sourceDate.clone();
		windowStart.set(Calendar.HOUR_OF_DAY, hour);
		windowStart.set(Calendar.MINUTE, minute);
		windowStart.set(Calendar.SECOND, second);

		return windowStart;
	}


	/**
	 * Check whether the current instant is within the time window.
	 *
	 * @return true if the current instant is within the time window, otherwise false.
	 */
	public boolean isNow()
	{
		final Calendar now = Calendar.getInstance();
		return isWhen(now);
	}


	/**
	 * Check whether the specified instant is within the time window.
	 *
	 * @param when the instant to check for.
	 * @return true if the specified instant is within the time window, otherwise false.
	 */
	public boolean isWhen(final Calendar when)
	{
		if (this.start.getTime() == this.end.getTime())
		{
			return false;
		}

		// The caller's calendar is moved onto the same fixed day as the stored times, so only time
		// of day is compared; the argument itself is changed.
		when.set(1970, 0, 1);
		final boolean isAfter = when.after(this.start);
		final boolean isBefore = when.before(this.end);
		if (this.start.before(this.end))
		{
			return isAfter && isBefore;
		}
		// For a window crossing midnight, such as 22:00 to 06:00:59, 23:00 and 03:00 are inside
		// while 12:00 is in neither part.
		return isAfter || isBefore;
	}



	@SuppressWarnings("ClassNamingConvention")
	public class Fixed
	{
		private final Calendar start;
		private final Calendar end;


		public Fixed(final Calendar start, final Calendar end)
		{
			this.start = start;
			this.end = end;
		}


		/**
		 * Retrieves the formatted time window, in yyyy-MM-dd HH:mm:ss.
		 *
		 * @return the formatted TimeWindow
		 */
		@Override
		public String toString()
		{
			final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return String.format("start: %s, end: %s.", df.format(start.getTime()), df.format(end.getTime()));
		}


		public Calendar getStart()
		{
			return (Calendar)this.start.clone();
		}


		public Calendar getEnd()
		{
			return (Calendar)this.end.clone();
		}


		/**
		 * Negative once the start has passed.
		 */
		public long durationToWindowStartMillis()
		{
			final Calendar now = Calendar.getInstance();
			return this.start.getTimeInMillis() - now.getTimeInMillis();
		}


		public long durationToWindowEndMillis()
		{
			final Calendar now = Calendar.getInstance();
			return this.end.getTimeInMillis() - now.getTimeInMillis();
		}
	}
}
