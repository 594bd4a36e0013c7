import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts StackAttackIso in MicroEmulator's Headless in this JVM and drives it as a user would. */
class Phone {
	static final ByteArrayOutputStream output = new ByteArrayOutputStream();

	static StackAttackIso start(String jad) throws Exception {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(output, true) {
			public void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				console.write(b, off, len);
			}
		});
		Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad, "StackAttackIso"});
		return (StackAttackIso) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the MIDlet and chooses this item of its menu, which shows screen. */
	static StackAttackIso start(String jad, int item, int screen) throws Exception {
		StackAttackIso game = start(jad);
		waitFor(game, StackAttackIso.MENU);
		menu(item);
		waitFor(game, screen);
		return game;
	}

	/** Waits until no action runs and screen is shown. */
	static void waitFor(StackAttackIso game, int screen) throws InterruptedException {
		for (int i = 0; i < 100 && (game.screen != screen || game.action != -1 || current() == null); i++) {
			Thread.sleep(100);
		}
		assertEquals(screen, game.screen);
		// lets the screen changes asked for so far take place
		final boolean[] done = {false};
		Display.getDisplay(game).callSerially(new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		while (!done[0]) {
			Thread.sleep(20);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Waits until a displayable of this type is shown, dismissing an Alert as a user would. */
	static Displayable current(Class type) throws InterruptedException {
		while (!type.isInstance(current())) {
			if (current() instanceof Alert) {
				display().commandAction(Alert.DISMISS_COMMAND, current());
			}
			Thread.sleep(50);
		}
		return current();
	}

	static void key(int gameAction) throws InterruptedException {
		int code = ((Canvas) current(Canvas.class)).getKeyCode(gameAction);
		display().keyPressed(code);
		display().keyReleased(code);
	}

	static void menu(int item) throws InterruptedException {
		List list = (List) current(List.class);
		list.setSelectedIndex(item, true);
		display().commandAction(List.SELECT_COMMAND, list);
	}

	/** Fills the current form's text fields and gives it command c. */
	static void fill(Command c, String[] values) throws InterruptedException {
		Form form = (Form) current(Form.class);
		for (int i = 0; i < values.length; i++) {
			((TextField) form.get(i)).setString(values[i]);
		}
		display().commandAction(c, form);
	}

	/** The text of the current form's last item. */
	static String result() throws InterruptedException {
		Form form = (Form) current(Form.class);
		return ((StringItem) form.get(form.size() - 1)).getText();
	}
}
