import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: its screens, numbered by id, the game on one GameCanvas, and the jobs that
 * ActionThread runs.
 */
public class StackAttackIso extends MIDlet implements CommandListener {
	static final int MENU = 1;
	static final int GAME = 2;
	static final int COLUMNS = 6;
	static final int LEVELS = 7;
	// The crane drops a crate every CRANE_TICKS ticks.
	static final int CRANE_TICKS = 10;

	private static Hashtable texts;

	int screen;
	int errorScreen = 3;
	int action = -1;
	boolean actionRunning;
	int frameDelay = 150;
	Image[] portraits = new Image[3];
	String[] inputs = {"", "", "", ""};
	String response = "";
	ServerConnection server;
	MessageSender messageSender = new MessageSender(this);
	DelayedStarter starter;

	final Command back = new Command(getText(6), Command.BACK, 1);
	final Command register = new Command(getText(7), Command.OK, 1);
	final Command sendScore = new Command(getText(8), Command.SCREEN, 2);
	final Command send = new Command(getText(9), Command.OK, 1);

	// field[column][level]: 0 when empty, else the crate's colour plus one. Level 0 is the bottom.
	int[][] field = new int[COLUMNS][LEVELS];
	// the chosen worker's colour: 0 red, 1 blue, 2 green
	int worker;
	int workerX;
	int workerY;
	int score;
	private int ticks;
	private final Random random = new Random();

	private Display display;
	private Alert alert;
	private List menu;
	private GameCanvas canvas;
	private TextField[] fields;
	private SpriteSheet crates;
	private SpriteSheet workers;

	protected void startApp() {
		if (display != null) {
			return;
		}
		display = Display.getDisplay(this);
		server = new ServerConnection(this);
		crates = new SpriteSheet(loadImage("/images/", "crates.png"), 3, 1);
		workers = new SpriteSheet(loadImage("/images/", "workers.png"), 3, 1);
		menu = new List(getText(1), List.IMPLICIT, new String[] {getText(2), getText(3), getText(4), getText(5)}, null);
		menu.setCommandListener(this);
		canvas = new GameCanvas(this, 0, 0x1000);
		canvas.startLoop(true, true);
		starter = new DelayedStarter(this);
		starter.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		canvas.running = false;
	}

	/**
	 * Shows screen id. An Alert that showMessage put up is let finish first.
	 */
	void showScreen(int id) {
		if (id == errorScreen) {
			showMessage(id, null, getText(31), false);
			return;
		}
		screen = id;
		Displayable next = canvas;
		if (id == 18 || id == 46) {
			GameCanvas timed = new GameCanvas(this, id == 18 ? 3000 : 2000, 0);
			timed.startLoop(false, false);
			next = timed;
		} else if (id == MENU) {
			next = menu;
		} else if (id == 801 || id == 802 || id == 906) {
			next = form(id == 906);
		}
		if (alert != null) {
			display.setCurrent(alert, next);
			alert = null;
		} else {
			display.setCurrent(next);
		}
	}

	void showMessage(int id, String title, String text, boolean b) {
		screen = id;
		alert = new Alert(title, text, null, null);
		// MicroEmulator's setCurrent(alert) alone would pick the Alert's next screen later, when it
		// may be the Alert itself.
		display.setCurrent(alert, display.getCurrent());
	}

	/** The Online form, or with friend the Tell a friend form, showing inputs. */
	private Form form(boolean friend) {
		Form form = new Form(getText(friend ? 4 : 3));
		fields = new TextField[friend ? 4 : 1];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new TextField(getText(friend ? 11 + i : 10), inputs[i], 256, TextField.ANY);
			form.append(fields[i]);
		}
		if (friend) {
			form.append(new StringItem(getText(16), messageSender.getResult() + " " + messageSender.getStatus()));
			form.addCommand(send);
		} else {
			form.append(new StringItem(getText(15), response));
			form.addCommand(register);
			form.addCommand(sendScore);
		}
		form.addCommand(back);
		form.setCommandListener(this);
		return form;
	}

	public void commandAction(Command c, Displayable d) {
		if (actionRunning) {
			return;
		}
		if (d == menu) {
			int item = menu.getSelectedIndex();
			inputs = new String[] {item == 1 ? loadData(80) : "", "", "", ""};
			if (item == 0) {
				startAction(11);
			} else if (item == 1) {
				showScreen(801);
			} else if (item == 2) {
				showScreen(906);
			} else {
				destroyApp(true);
				notifyDestroyed();
			}
			return;
		}
		for (int i = 0; i < fields.length; i++) {
			inputs[i] = fields[i].getString();
		}
		if (c == back) {
			showScreen(MENU);
		} else if (c == register) {
			startAction(801);
		} else if (c == sendScore) {
			startAction(802);
		} else {
			messageSender.setMessageType(inputs[1].length() > 0 ? 2 : 1);
			startAction(906);
		}
	}

	synchronized void startAction(int id) {
		if (!actionRunning) {
			action = id;
			actionRunning = true;
			new ActionThread(this).start();
		}
	}

	void onActionFinished() {
		messageSender.reset();
	}

	/** A timed canvas ended: GameCanvas sets 0x400 for the title and not for game over. */
	void onSplashEnd(int flags, boolean b) {
		if ((flags & 0x400) != 0) {
			showScreen(MENU);
		} else {
			startAction(22);
		}
	}

	void onHide() {
		canvas.active = false;
		if (screen == GAME) {
			startAction(38);
		}
	}

	void onShow() {
		canvas.active = true;
	}

	void onKeyPressed(int key) {
		int gameAction = canvas.getGameAction(key);
		int dx = gameAction == Canvas.LEFT ? -1 : gameAction == Canvas.RIGHT ? 1 : 0;
		if (screen == 11 && gameAction == Canvas.FIRE) {
			newGame();
		} else if (screen == 11) {
			worker = (worker + dx + 3) % 3;
		} else if (screen == GAME) {
			move(dx);
		}
	}

	void onKeyReleased(int key) {
		if (screen == 22) {
			showScreen(MENU);
		} else if (screen == 38) {
			screen = GAME;
		}
	}

	private synchronized void newGame() {
		field = new int[COLUMNS][LEVELS];
		workerX = 0;
		workerY = 0;
		score = 0;
		ticks = 0;
		// The game canvas is already shown: showing it again would hide it first, and pause.
		screen = GAME;
	}

	/**
	 * The worker walks one column, pushes the crate there when the cell beyond is free and nothing
	 * lies on the crate, or else climbs onto it when the cell above it is free.
	 */
	private synchronized void move(int dx) {
		int x = workerX + dx;
		int y = workerY;
		if (dx == 0 || x < 0 || x >= COLUMNS) {
			return;
		}
		boolean free = y + 1 == LEVELS || field[x][y + 1] == 0;
		if (field[x][y] == 0) {
			workerX = x;
		} else if (free && x + dx >= 0 && x + dx < COLUMNS && field[x + dx][y] == 0) {
			field[x + dx][y] = field[x][y];
			field[x][y] = 0;
			workerX = x;
		} else if (free && y + 1 < LEVELS) {
			workerX = x;
			workerY = y + 1;
		}
	}

	void tick() {
		if (screen == GAME && !step()) {
			showScreen(46);
		}
	}

	/**
	 * One tick of the game: falling crates and the worker drop a level, a full bottom row
	 * vanishes, and every CRANE_TICKS ticks the crane drops a crate. False when the game is over.
	 */
	private synchronized boolean step() {
		ticks++;
		for (int y = 1; y < LEVELS; y++) {
			for (int x = 0; x < COLUMNS; x++) {
				if (field[x][y] != 0 && field[x][y - 1] == 0) {
					if (x == workerX && y - 1 == workerY) {
						return false;
					}
					field[x][y - 1] = field[x][y];
					field[x][y] = 0;
				}
			}
		}
		if (workerY > 0 && field[workerX][workerY - 1] == 0) {
			workerY--;
		}
		boolean full = true;
		for (int x = 0; x < COLUMNS; x++) {
			full &= field[x][0] != 0;
		}
		for (int x = 0; full && x < COLUMNS; x++) {
			System.arraycopy(field[x], 1, field[x], 0, LEVELS - 1);
			field[x][LEVELS - 1] = 0;
		}
		if (full) {
			score += 10;
		}
		if (ticks % CRANE_TICKS == 0) {
			int x = random.nextInt(COLUMNS);
			if (field[x][LEVELS - 1] != 0 || x == workerX && workerY == LEVELS - 1) {
				return false;
			}
			field[x][LEVELS - 1] = 1 + random.nextInt(3);
		}
		return true;
	}

	void paintScreen(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.setColor(0);
		if (screen == 18 || screen == 46) {
			g.drawString(getText(screen == 18 ? 1 : 20), 66, 80, Graphics.TOP | Graphics.HCENTER);
		} else if (screen == 11) {
			g.drawString(getText(18), 66, 10, Graphics.TOP | Graphics.HCENTER);
			for (int i = 0; i < 3; i++) {
				g.drawImage(portraits[i], 6 + i * 42, 40, Graphics.TOP | Graphics.LEFT);
			}
			g.drawRect(4 + worker * 42, 38, 39, 51);
		} else if (screen == GAME) {
			// The columns go back to the upper right; the farthest is drawn first.
			for (int x = COLUMNS - 1; x >= 0; x--) {
				for (int y = 0; y < LEVELS; y++) {
					SpriteSheet sprite = field[x][y] != 0 ? crates : x == workerX && y == workerY ? workers : null;
					if (sprite != null) {
						sprite.setFrame(sprite == crates ? field[x][y] - 1 : worker);
						sprite.setPosition(6 + x * 18, 140 - y * 16 - x * 6);
						sprite.draw(g);
					}
				}
			}
			g.drawString(getText(19) + score, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else if (screen == 22 || screen == 38) {
			g.drawString(getText(screen == 22 ? 20 : 21), 66, 10, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(portraits[worker], 48, 40, Graphics.TOP | Graphics.LEFT);
			g.drawString(getText(19) + score, 66, 100, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** The text numbered n in /texts.txt, whose lines read number=text. */
	static synchronized String getText(int n) {
		if (texts == null) {
			texts = new Hashtable();
			try {
				String all = new String(readAll(StackAttackIso.class.getResourceAsStream("/texts.txt")), "UTF-8");
				for (int start = 0, end; start < all.length(); start = end + 1) {
					end = all.indexOf('\n', start);
					if (end < 0) {
						end = all.length();
					}
					String line = all.substring(start, end);
					int equals = line.indexOf('=');
					if (equals > 0) {
						texts.put(line.substring(0, equals).trim(), line.substring(equals + 1));
					}
				}
			} catch (IOException e) {
			}
		}
		return (String) texts.get(String.valueOf(n));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1; ) {
			out.write(b);
		}
		in.close();
		return out.toByteArray();
	}

	Image loadImage(String path, String name) {
		try {
			return Image.createImage(path + name);
		} catch (Exception e) {
			return null;
		}
	}

	InputStream openResource(String name) {
		return getClass().getResourceAsStream(name);
	}

	/** Keeps data as the one record of the store "data" + id. */
	void saveData(byte[] data, int id) {
		try {
			RecordStore store = RecordStore.openRecordStore("data" + id, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private String loadData(int id) {
		try {
			RecordStore store = RecordStore.openRecordStore("data" + id, true);
			String data = store.getNumRecords() == 0 ? "" : new String(store.getRecord(1));
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			return "";
		}
	}

	/** The name saved under 80 and the last game's score, as name;score. */
	String getUploadData() {
		return loadData(80) + ";" + score;
	}
}
