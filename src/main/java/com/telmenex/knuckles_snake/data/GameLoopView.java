/*
 * Runs a game loop on its own thread that updates the fragment's current screen and paints a
 * shared bitmap onto this surface. draw asks the screen to render, then scales the bitmap to the
 * canvas clip bounds. The loop redraws only for the first two seconds, and after that redraws come
 * through dispatch with type 4. Other dispatch types go through a handler to the fragment's
 * onCustomEvent. stop clears the running flag and waits for the thread started by start.
 */
package com.telmenex.knuckles_snake.data;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telmenex.knuckles_snake.data.game.BaseGameFragment;

public class GameLoopView extends SurfaceView implements MessageReceiver, Runnable {

	private Bitmap bitmap;
	private SurfaceHolder holder;

	private volatile Rect clipRect;
	private BaseGameFragment controller;
	private volatile Handler handler;
	private volatile Message pendingMessage;
	private Thread thread = null;
	private volatile boolean running = false;

	private volatile float elapsedTime = 0;

	@SuppressLint("HandlerLeak")
	public GameLoopView(BaseGameFragment controller, Bitmap bitmap) {
		super(controller.getActivity().getApplicationContext());
		this.controller = controller;
		this.bitmap = bitmap;
		holder = getHolder();

		// Bound to the looper of the thread that builds the view; messages with a null obj are
		// dropped.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					GameLoopView.this.controller.onCustomEvent(msg.what, msg.obj);
				}
			}
		};


	}

	private void tickDraw() {
		// the loop itself only redraws during the first two seconds after start
		if (elapsedTime < 2) draw();
	}

	private void draw() {
		try {
			controller.getCurrentScreen().render();

			Canvas canvas = holder.lockCanvas();
			canvas.getClipBounds(clipRect);

			canvas.drawBitmap(bitmap, null, clipRect, null);

			holder.unlockCanvasAndPost(canvas);
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}

	public void start() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void dispatch(int type, Object obj) {
		// type 4 asks for an immediate redraw instead of a message to the UI thread
		if (type != 4) {
			pendingMessage = handler.obtainMessage(type, obj);
			handler.sendMessage(pendingMessage);
		} else {
			draw();
		}
	}

	public void stop() {
		running = false;
		elapsedTime = 0;
		// Retries join after an interruption, so stop returns only once the loop thread has ended.
		while (true) {
			try {
				thread.join();
				break;
			} catch (InterruptedException e) {
			}
		}
	}

	public MessageReceiver getUpdateDelegateForScreen() {
		return this;
	}

	@Override
	public void run() {
		float delta = 0;
		long previousTime = System.currentTimeMillis();
		long currentTime = previousTime;
		clipRect = new Rect();
		while (running) {
			// Busy-waits until the surface exists; previousTime is not advanced, so the wait is
			// counted in the next frame's delta.
			if (!holder.getSurface().isValid())
				continue;
			currentTime = System.currentTimeMillis();
			float frameDelta = (currentTime - previousTime) / 1000.0f;
			delta += frameDelta;
			elapsedTime += frameDelta;
			// Updates are batched: with 20 ms frames delta reaches 0.06 after three frames,
			// exceeds 0.05, and update(0.06f) runs before delta resets.
			if (delta > 0.05f) {
				controller.getCurrentScreen().update(delta);
				delta = 0;
			}

			tickDraw();
			previousTime = currentTime;
		}
	}
}
