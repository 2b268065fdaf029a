package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread and hands its result to onPostExecute on the main thread.
 * Tasks run one after another, in the order they were started.
 */
public abstract class BackgroundTask
{
	public enum Status
	{
		PENDING, RUNNING, FINISHED
	}

	private static final Executor SERIAL = Executors.newSingleThreadExecutor();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public volatile Status status = Status.PENDING;

	protected abstract Object doInBackground();

	protected void onPreExecute()
	{
	}

	protected void onPostExecute(Object result)
	{
	}

	protected void onCancelled()
	{
	}

	public final void execute()
	{
		status = Status.RUNNING;
		onPreExecute();
		SERIAL.execute(new Runnable()
		{
			public void run()
			{
				final Object result = doInBackground();
				MAIN.post(new Runnable()
				{
					public void run()
					{
						onPostExecute(result);
						status = Status.FINISHED;
					}
				});
			}
		});
	}
}
