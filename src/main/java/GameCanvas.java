/*
 * Connects the device canvas to the game in one of two modes, chosen by bit 0x1000 of inputFlags.
 * With the bit set, key events are forwarded to the game, and run() loops over tick, repaint and a
 * sleep that pads each frame to game.frameDelay milliseconds until running is false. Without the
 * bit, run() waits up to waitMs for a key release to wake it, then calls onSplashEnd once.
 * showNotify starts a new thread if the previous one has ended.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {

	private StackAttackIso game;
	private int waitMs;
	private int inputFlags;

	public boolean running;
	public boolean active;

	public long frameTime;
	private long lastFrameTime;

	public Thread thread = null;

	public GameCanvas(StackAttackIso game, int waitMs, int inputFlags) {
		this.game = game;
		this.waitMs = waitMs;
		this.inputFlags = inputFlags;
	}

	public void startLoop(boolean running, boolean active) {
		this.running = running;
		this.active = active;
		this.thread = new Thread(this);
		this.thread.start();

	}

	protected void paint(Graphics g) {
		this.game.paintScreen(g);
	}

	protected void keyPressed(int keyCode) {
		if ((this.inputFlags & 0x1000) != 0) {
			this.game.onKeyPressed(keyCode);
		}
	}

	protected void keyRepeated(int keyCode) {
		if ((this.inputFlags & 0x1000) != 0) {
			this.game.onKeyPressed(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		if ((this.inputFlags & 0x1000) != 0) {
			this.game.onKeyReleased(keyCode);
		} else {
			// a key press ends the timed screen early
			if (this.game.screen != 46) {
				// Replacing the flags with 4 makes run() pass 0x404 to onSplashEnd. On screen 46
				// the flags are left as they were.
				this.inputFlags = 4;
			}

			synchronized (this) {
				notifyAll();
			}
		}
	}

	public void run() {
		if ((this.inputFlags & 0x1000) != 0) {
			do {
				// The lock is held across tick, repaint and the sleep, so one frame is one
				// uninterrupted step.
				synchronized (this) {
					if (this.active) {
						this.game.tick();
						repaint();
						serviceRepaints();
					}

					// Time since the previous frame ended. For example, with frameDelay 50 and a
					// frame that took 20 ms, the thread sleeps 30 ms. On the first pass
					// lastFrameTime is 0, so the result is large and there is no sleep.
					this.frameTime =
						 System.currentTimeMillis() - this.lastFrameTime;
					if (this.frameTime < this.game.frameDelay) {
						try {
							Thread.sleep(this.game.frameDelay - this.frameTime);
						} catch (Exception ignored) {
						}
					}

					this.lastFrameTime = System.currentTimeMillis();
				}
			} while (this.running);

		} else {
			synchronized (this) {
				try {
					wait(this.waitMs);
				} catch (Exception ignored) {
				}
			}

			// Every splash end outside screen 46 carries 0x400 on top of the current flags.
			if (this.game.screen != 46) {
				this.game.onSplashEnd(0x400 | this.inputFlags, false);
			} else {
				this.game.onSplashEnd(this.inputFlags, false);
			}
		}

	}

	public void hideNotify() {
		this.game.onHide();
	}

	public void showNotify() {
		if (!this.thread.isAlive()) {
			this.thread = new Thread(this);
			this.thread.start();
		}

		this.game.onShow();
	}



}
