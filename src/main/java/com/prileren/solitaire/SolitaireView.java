/*
 * A SurfaceView that owns the game screen's bitmaps, its sounds and the current Game. A draw
 * thread starts when the surface is created and loops only while drawThread still points at it.
 * surfaceDestroyed clears that field and joins the thread, so drawing stops before the surface
 * goes away. Touches are forwarded to the game as down, move, up or cancel, and newGame replaces
 * the game, first recording a started, unwon game as lost.
 */
package com.prileren.solitaire;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prileren.solitaire.game.Game;

/**
 * The game screen's surface: its own thread draws the game about every 20 ms while the surface
 * exists, and touches go to the game unless it ignores events.
 */
public class SolitaireView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	public static final String TAG = "SolitaireView";

	/**
	 * Sleep between frames in milliseconds, which gives at most about 50 frames a second.
	 */
	private static final long FRAME_TIME = 20;

	private final Bitmaps bitmaps;
	private final Sounds sounds;
	/**
	 * volatile because the game is replaced outside the draw thread, while the draw thread reads
	 * it on every frame.
	 */
	private volatile Game game;
	private volatile Thread drawThread;

	public SolitaireView(Context context)
	{
		super(context);
		bitmaps = new Bitmaps(context);
		sounds = new Sounds(context);
		getHolder().addCallback(this);
	}

	public Bitmaps getBitmaps()
	{
		return bitmaps;
	}

	public Sounds getSounds()
	{
		return sounds;
	}

	public Game getGame()
	{
		return game;
	}

	public void setGame(Game game)
	{
		this.game = game;
	}

	/**
	 * Replaces the game with a new one of the given type; a started game that is not won counts
	 * as lost, as on a restart.
	 */
	public void newGame(int type)
	{
		if(game.isStarted() && !game.isCompleted())
		{
			Statistics.lose(game);
		}
		game = Game.newGame(type, this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		game.sizeChanged(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Read once, so the ignore check and the dispatch below both use the same game.
		Game game = this.game;
		if(game.isIgnoreEvent())
		{
			// Ignored events are still reported as handled, so the rest of the gesture keeps
			// coming to this view.
			return true;
		}

		float x = event.getX();
		float y = event.getY();
		switch(event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			game.onDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			game.onMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			game.onUp(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			game.onCancel(x, y);
			break;
		}
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		drawThread = new Thread(this, TAG);
		drawThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Thread thread = drawThread;
		// Clearing the field first breaks the draw loop's condition; join then waits for the frame
		// in progress to be posted.
		drawThread = null;
		if(thread != null)
		{
			try
			{
				thread.join();
			}
			catch(InterruptedException e)
			{
				Log.w(TAG, e);
			}
		}
	}

	// Drawing thread
	@Override
	public void run()
	{
		SurfaceHolder holder = getHolder();
		// The loop runs only while this thread is the current drawThread, so clearing or replacing
		// the field stops it after the current frame.
		while(drawThread == Thread.currentThread())
		{
			Canvas canvas = holder.lockCanvas();
			if(canvas != null)
			{
				try
				{
					game.draw(canvas);
				}
				finally
				{
					holder.unlockCanvasAndPost(canvas);
				}
			}

			try
			{
				Thread.sleep(FRAME_TIME);
			}
			catch(InterruptedException e)
			{
				return;
			}
		}
	}

	public void recycle()
	{
		bitmaps.recycle();
		sounds.release();
	}
}
