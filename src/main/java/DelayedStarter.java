/**
 * Waits about 300 ms on its own thread, shows screen 18, then clears game.starter.
 */
class DelayedStarter extends Thread{
	private final StackAttackIso game;

	DelayedStarter(final StackAttackIso game) {
		this.game = game;
	}

		public void run() {
			try {
				sleep(300);
			} catch (Exception ignored) {
			}
			game.showScreen(18);
			game.starter = null;
		}
}
