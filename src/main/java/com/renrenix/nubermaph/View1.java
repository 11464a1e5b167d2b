/*
 * Runs one game screen on two threads. The Movement thread, started at setup, moves the sprites.
 * The frame runnable, posted on the main looper every 30 ms, decides hits, adds stones and
 * redraws. Both threads use the same stones list and sprite objects, and onDraw reads the list by
 * index. The first onSizeChanged does all setup, so no frame, draw or touch acts before it.
 * parentActivity, scoreView and helmsView must be set before a hit or a score change, because the
 * frame and updateProgressScore use them without null checks.
 */
package com.renrenix.nubermaph;

import JaldaRel.Bee;
import JaldaRel.Helmet;
import JaldaRel.Honey;
import JaldaRel.Stone;
import Util.Movement;
import Util.MovingVariables;
import Util.ResDrawables;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The game: once the view has its size it builds the sprites and starts the Movement thread, which
 * moves them. A frame on the main looper checks the hits, adds stones as time passes and asks for a
 * redraw; onDraw only draws.
 */
public class View1 extends View {
	GameActivity1 parentActivity;
	TextView scoreView, helmsView;
	/**
	 * Volatile so that a write from another thread is seen by the frame. Once this is true, the
	 * next frame returns before postDelayed, so the loop ends.
	 */
	private volatile boolean gameOver = false;

	ResDrawables resDrawables;
	MovingVariables movingVariables;
	Bee bee;
	Helmet helmet;
	Honey honey;
	ArrayList<Stone> stones = new ArrayList<Stone>();
	Movement movement;
	/**
	 * Wall-clock milliseconds of the last stone added, or of setup before any stone is added.
	 */
	long lastStone;
	// Where the five controls are drawn and touched
	Rect leftRect, stopRect, rightRect, upRect, downRect;

	SharedPreferences sp;
	private SoundPool soundpool;
	int stone_id;
	private MediaPlayer mDie;

	public View1(Context context, AttributeSet attrs) {
		super(context, attrs);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Up to three sounds at once; the stone sound is loaded once here and played by its id in
		// playAudio.
		soundpool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		stone_id = soundpool.load(context, R.raw.stone, 0);
	}

	/**
	 * Setup runs once, at the first size: sprites are scaled to the width.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A non-null movement marks setup as done, so a later size change keeps the first sprites,
		// rects and thread, and starts no second thread or frame loop.
		if(movement != null)
			return;
		resDrawables = new ResDrawables(getContext(), getResources());
		resDrawables.loadResources();
		// Scaling comes before the sprites are built, because their constructors take the scaled
		// bitmaps.
		resDrawables.setNewSize(w);
		movingVariables = new MovingVariables(w, h, this);
		bee = new Bee(resDrawables.getBee(), movingVariables);
		helmet = new Helmet(resDrawables.getHelmet(), movingVariables);
		honey = new Honey(resDrawables.getHoney(), movingVariables);
		for(int i = 0; i < movingVariables.getNumOfStonesInScreen(); i++)
			stones.add(new Stone(0, 0, resDrawables.getStone(), movingVariables));

		// Left, stop and right along the bottom left corner; up over down at the right edge.
		int size = resDrawables.getStopImg().getWidth();
		// Every control is a square as wide as the stop image. With a 1080x1920 view and size 100:
		// left spans x 0-100, stop 100-200 and right 200-300, all at y 1820-1920. Up spans x
		// 980-1080 at y 1720-1820, with down below it at y 1820-1920.
		leftRect = new Rect(0, h - size, size, h);
		stopRect = new Rect(size, h - size, 2 * size, h);
		rightRect = new Rect(2 * size, h - size, 3 * size, h);
		upRect = new Rect(w - size, h - 2 * size, w, h - size);
		downRect = new Rect(w - size, h - size, w, h);

		// Honey and the bee's link to movement are set before start, so they are in place from the
		// thread's first step.
		movement = new Movement(bee, stones, helmet, this);
		movement.setHoney(honey);
		bee.setMovementVars(movement);
		movement.start();
		// Taken here so the first extra stone waits a full getTimeToCreateStone after setup.
		lastStone = System.currentTimeMillis();
		post(frame);
	}

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if(gameOver)
				return;
			long now = System.currentTimeMillis();
			// Honey lasts time_honey seconds. With 3 and last_honey at 10000 ms, stones pass the
			// bee until now exceeds 13000.
			if(bee.with_honey && now - bee.last_honey > honey.time_honey * 1000)
				bee.with_honey = false;

			if(Rect.intersects(bee.getRect(), helmet.getRect())) {
				// A helmet adds to the count and 5 to the score. newHelmet moves it away, so the
				// same overlap is not counted on the next frame.
				bee.addHelmet();
				bee.setHelmeted(true);
				helmet.updateScore(5);
				helmet.newHelmet();
				helmsView.setText(String.valueOf(bee.getHelms()));
			}
			if(Rect.intersects(bee.getRect(), honey.getRect())) {
				// Taking honey while honey is active restarts its timer from now.
				bee.with_honey = true;
				bee.last_honey = now;
				honey.updateScore(10);
				honey.newItem();
			}
			for(int i = 0; i < stones.size(); i++) {
				Stone stone = stones.get(i);
				// While honey is active no stone hits; otherwise only overlapping stones go on.
				if(bee.with_honey || !Rect.intersects(bee.getRect(), stone.getRect()))
					continue;
				if(bee.getHelms() > 0) {
					// One helmet absorbs one stone. newStone moves that stone away so it cannot
					// hit again next frame, and helmeted is cleared when the count reaches zero.
					bee.removeHelm();
					stone.newStone();
					if(bee.getHelms() == 0)
						bee.setHelmeted(false);
					helmsView.setText(String.valueOf(bee.getHelms()));
				}
				else {
					// Without a helmet the bee dies. The invalidate draws its last frame, and
					// returning here skips postDelayed, so no more frames run.
					bee.setAlive(false);
					invalidate();
					parentActivity.gotoScoreScreen(movingVariables.getScore());
					return;
				}
			}
			// Only this thread adds stones; Movement's loop catches the concurrent change this may cause.
			if(now - lastStone > movingVariables.getTimeToCreateStone()) {
				// One stone per interval. With 100 ms and a frame every 30 ms, a stone comes on
				// about every fourth frame (120, 240, ...).
				stones.add(new Stone(0, 0, resDrawables.getStone(), movingVariables));
				lastStone = now;
			}
			invalidate();
			postDelayed(this, 30);
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before setup the sprites are null, so nothing is drawn.
		if(movement == null)
			return;
		// Stones go first and the bee last among the sprites, and the controls are drawn over all
		// of them.
		for(int i = 0; i < stones.size(); i++) {
			Stone stone = stones.get(i);
			canvas.drawBitmap(stone.getRandomBmp(), stone.getX(), stone.getY(), null);
		}
		canvas.drawBitmap(helmet.getRandomBmp(), helmet.getX(), helmet.getY(), null);
		canvas.drawBitmap(honey.getRandomBmp(), honey.getX(), honey.getY(), null);
		canvas.drawBitmap(bee.getRandomBmp(), bee.getX(), bee.getY(), null);

		canvas.drawBitmap(resDrawables.getArrowLeft(), leftRect.left, leftRect.top, null);
		canvas.drawBitmap(resDrawables.getStopImg(), stopRect.left, stopRect.top, null);
		canvas.drawBitmap(resDrawables.getArrowRight(), rightRect.left, rightRect.top, null);
		canvas.drawBitmap(resDrawables.arrowUp, upRect.left, upRect.top, null);
		canvas.drawBitmap(resDrawables.arrowDown, downRect.left, downRect.top, null);
	}

	/**
	 * An arrow turns the bee that way and adds movingIncrease to its speed; stop halts it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN acts. Returning true for every event keeps the rest of the gesture
		// coming to this view.
		if(movement == null || event.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Stop returns before the speed increase, so only the arrows raise it.
		if(stopRect.contains(x, y)) {
			movement.setMoveBee(false);
			return true;
		}
		if(leftRect.contains(x, y))
			movement.setMovingLeft();
		else if(rightRect.contains(x, y))
			movement.setMovingRight();
		else if(upRect.contains(x, y))
			movement.setMovingUp();
		else if(downRect.contains(x, y))
			movement.setMovingDown();
		else
			return true;
		// Every arrow press, even a repeat in the same direction, adds getMovingIncrease to the
		// moving percent.
		movingVariables.updateMovingPercent(movingVariables.getMovingIncrease());
		return true;
	}

	/**
	 * Shows the running score; called from the Movement thread too.
	 */
	public void updateProgressScore(int val) {
		// The Movement thread calls this, so the text is set on the UI thread, from
		// movingVariables' score as it is when the runnable runs.
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scoreView.setText(String.valueOf(movingVariables.getScore()));
			}
		});
	}

	public void playAudio(int sound) {
		try {
			// Only sound 1 plays; sound_active counts as on when unset.
			if(sound == 1 && sp.getBoolean("sound_active", true))
				soundpool.play(stone_id, 1, 1, 0, 0, 1.0f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playAudioDie() {
		try {
			if(sp.getBoolean("sound_active", true)) {
				// Each call creates a new player, which stopAudioDie stops and releases.
				mDie = MediaPlayer.create(getContext(), R.raw.die);
				mDie.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopAudioDie() {
		try {
			if(mDie != null) {
				if(mDie.isPlaying())
					mDie.stop();
				mDie.release();
				// Cleared after release so a second stopAudioDie does nothing.
				mDie = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setParentActivity(GameActivity1 parentActivity) {
		this.parentActivity = parentActivity;
	}

	public void setScoreView(TextView scoreView) {
		this.scoreView = scoreView;
	}

	public void setHelmsView(TextView helmsView) {
		this.helmsView = helmsView;
	}

	public boolean isGameOver() {
		return gameOver;
	}

	public void setGameOver(boolean gameOver) {
		this.gameOver = gameOver;
	}
}
