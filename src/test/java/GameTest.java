import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
	static StackAttackIso game;

	@BeforeClass
	public static void start() throws Exception {
		game = Phone.start("StackAttackIso.jad");
		Phone.waitFor(game, StackAttackIso.MENU);
	}

	/** From the menu: chooses the next worker and starts a game. */
	static void play() throws Exception {
		Phone.waitFor(game, StackAttackIso.MENU);
		Phone.menu(0);
		Phone.waitFor(game, 11);
		int worker = game.worker;
		Phone.key(Canvas.RIGHT);
		Phone.key(Canvas.FIRE);
		Phone.waitFor(game, StackAttackIso.GAME);
		assertEquals((worker + 1) % 3, game.worker);
	}

	/** The field with these crates at its two lowest levels, one pair a column. */
	static int[][] field(int[][] low) {
		int[][] field = new int[StackAttackIso.COLUMNS][StackAttackIso.LEVELS];
		for (int x = 0; x < low.length; x++) {
			System.arraycopy(low[x], 0, field[x], 0, 2);
		}
		return field;
	}

	@Test
	public void pushClearClimbAndCrush() throws Exception {
		play();
		synchronized (game) {
			// the worker on the crate at column 0, a crate on column 1, a gap at column 2
			game.field = field(new int[][] {{1, 0}, {2, 3}, {0, 0}, {1, 0}, {2, 0}, {3, 0}});
			game.workerY = 1;
		}
		Phone.key(Canvas.RIGHT);
		Thread.sleep(1000);
		assertEquals(1, game.workerX);
		assertEquals(10, game.score);
		assertEquals(0, game.workerY);
		synchronized (game) {
			// nothing lies on the crate at column 2, but column 3 is taken: the worker climbs
			game.field = field(new int[][] {{0, 0}, {0, 0}, {1, 0}, {1, 0}, {0, 0}, {0, 0}});
		}
		Phone.key(Canvas.RIGHT);
		Thread.sleep(300);
		assertEquals(2, game.workerX);
		assertEquals(1, game.workerY);
		// a crate falls onto the worker
		game.field[2] = new int[] {1, 0, 0, 2, 0, 0, 0};
		Phone.waitFor(game, 46);
		Phone.waitFor(game, 22);
		assertEquals(10, game.score);
		Phone.key(Canvas.FIRE);
		Phone.waitFor(game, StackAttackIso.MENU);
	}

	@Test
	public void pauseAndResume() throws Exception {
		play();
		Phone.display().setCurrent(new Form("call"));
		Phone.waitFor(game, 38);
		String field = Arrays.deepToString(game.field);
		Thread.sleep(2000);
		assertEquals(field, Arrays.deepToString(game.field));
		Phone.key(Canvas.FIRE);
		Phone.waitFor(game, StackAttackIso.GAME);
		Thread.sleep(2000);
		assertTrue(!field.equals(Arrays.deepToString(game.field)));
	}

	@Test
	public void frameCutByTheLeftEdge() {
		int[] red = new int[8];
		Arrays.fill(red, 0xFFFF0000);
		SpriteSheet sheet = new SpriteSheet(Image.createRGBImage(red, 4, 2, false), 2, 1);
		Image screen = Image.createImage(4, 2);
		sheet.setPosition(-1, 0);
		sheet.draw(screen.getGraphics());
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0xFFFF0000, pixel[0]);
	}
}
