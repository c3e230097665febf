/*
 * Keeps one reusable Toast: each show updates its text and duration and shows it again, so a new
 * message replaces the visible one instead of queuing behind it, and hide cancels it.
 */
package com.prileren.solitaire;

import android.content.Context;
import android.widget.Toast;

public class Messager
{
	public enum Length
	{
		SHORT(Toast.LENGTH_SHORT),
		LONG(Toast.LENGTH_LONG);

		private int value;

		private Length(int value)
		{
			this.value = value;
		}
	}

	private Context context;
	private Toast toast;
	/**
	 * Guards creation and reuse of the single toast across callers.
	 */
	private Object mutex = new Object();

	public Messager(Context context)
	{
		this.context = context;
	}

	public void show(int resource)
	{
		show(resource, Length.SHORT);
	}

	public void show(CharSequence text)
	{
		show(text, Length.SHORT);
	}

	public void show(int resource, Length length)
	{
		show(context.getResources().getText(resource), length);
	}

	public void show(CharSequence text, Length length)
	{
		synchronized(mutex)
		{
			if(toast != null)
			{
				toast.setText(text);
				toast.setDuration(length.value);
			}
			else
			{
				toast = Toast.makeText(context, text, length.value);
			}
			toast.show();
		}
	}

	public void hide()
	{
		synchronized(mutex)
		{
			if(toast != null)
			{
				toast.cancel();
			}
		}
	}
}
