/*
 * Starts the MIDlet, checks that the title, screen 18, is a GameCanvas and that FIRE brings the
 * menu List within 2 s, before the title's 3000 ms would run out.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
	@Test
	public void titleThenMenuThenExit() throws Exception {
		StackAttackIso game = Phone.start("StackAttackIso.jad");
		Phone.waitFor(game, 18);
		assertTrue(Phone.current() instanceof GameCanvas);
		long shown = System.currentTimeMillis();
		Phone.key(Canvas.FIRE);
		Phone.waitFor(game, StackAttackIso.MENU);
		assertTrue(System.currentTimeMillis() - shown < 2000);
		assertTrue(Phone.current() instanceof List);
		Phone.menu(3);
		// Menu item 3 calls destroyApp and notifyDestroyed, so the emulator no longer holds this
		// MIDlet.
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}
}
