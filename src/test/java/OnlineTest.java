/*
 * Runs ScoreServer on a free local port and gives the MIDlet a copy of the JAD with 8080 replaced
 * by that port, so Server-URL points at it. The tests then drive the Online form, screen 801,
 * through its register and send score commands. They share one game and one server, whose
 * registered names stay in memory between tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class OnlineTest {
	static StackAttackIso game;
	static ScoreServer server;
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed so ScoreServer can bind
		// the same port.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		server = new ScoreServer(port);
		File jad = File.createTempFile("online", ".jad");
		FileWriter writer = new FileWriter(jad);
		writer.write(new String(Files.readAllBytes(Paths.get("StackAttackIso.jad")), "UTF-8").replace("8080", "" + port));
		writer.close();
		game = Phone.start(jad.getPath(), 1, 801);
	}

	static void register(String name) throws InterruptedException {
		Phone.fill(game.register, new String[] {name});
		Phone.waitFor(game, 801);
	}

	@Test
	public void registerThenTaken() throws Exception {
		int printed = Phone.output.size();
		register("");
		// An empty name is refused by the server before it prints anything, so the output does not
		// grow.
		assertEquals(printed, Phone.output.size());
		register("alice");
		assertTrue(Phone.output.toString().contains("registered alice"));
		assertEquals("alice", Phone.result());
		Phone.fill(game.back, new String[0]);
		Phone.menu(1);
		// Menu item 1 refills the name field from store data80, which holds alice after her
		// registration.
		assertEquals("alice", ((TextField) ((Form) Phone.current(Form.class)).get(0)).getString());
		register("alice");
		// The server answers code 1 for a taken name; the Alert shows text 98 and response keeps
		// the reason.
		assertEquals(StackAttackIso.getText(98), ((Alert) Phone.current()).getString());
		assertTrue(game.response.contains("taken"));
	}

	@Test
	public void uploadScore() throws Exception {
		// With an empty record 80, getUploadData gives ";42", which the server refuses as an
		// unknown name.
		game.saveData(new byte[0], 80);
		game.score = 42;
		Phone.fill(game.sendScore, new String[] {""});
		Phone.waitFor(game, 802);
		assertEquals(StackAttackIso.getText(50), ((Alert) Phone.current()).getString());
		register("bob");
		Phone.fill(game.sendScore, new String[] {"bob"});
		Phone.waitFor(game, 802);
		assertTrue(Phone.output.toString().contains("score bob 42"));
	}

	@Test
	public void unreachableServer() throws Exception {
		server.stop();
		try {
			// With the server stopped, post catches the failure and returns -1, and the Alert
			// shows text 31, the one showScreen gives for errorScreen.
			register("carol");
			assertEquals(StackAttackIso.getText(31), ((Alert) Phone.current()).getString());
		} finally {
			// A new server on the same port keeps the JAD's Server-URL valid for the other tests.
			server = new ScoreServer(port);
		}
	}
}
