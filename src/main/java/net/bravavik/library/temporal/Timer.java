/*
 * Measures time elapsed since construction or the last reset using System.nanoTime; the field is
 * volatile so a reset is visible to other threads.
 */
package net.bravavik.library.temporal;

@SuppressWarnings("UnusedDeclaration")
public class Timer
{
	private volatile long epoch;


	public Timer()
	{
		this.epoch = System.nanoTime();
	}


	public void reset()
	{
		this.epoch = System.nanoTime();
	}


	public long elapsedNanos()
	{
		final long now = System.nanoTime();
		return now - this.epoch;
	}


	public long elapsedMillis()
	{
		final long now = System.nanoTime();
		final long nanos = now - this.epoch;
		return nanos / 1000000;
	}


	public double elapsedSeconds()
	{
		final long now = System.nanoTime();
		final long millis = now - this.epoch;
		// Truncates to whole milliseconds first: 2,345,678,901 ns gives 2345, then 2.345 seconds.
		final long fullSeconds = millis / 1000000;
		return (double)fullSeconds / 1000;
	}
}
