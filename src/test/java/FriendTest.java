/*
 * Drives the Tell a friend form, screen 906, as a user would: send fills its four fields (text,
 * picture location, two numbers) and gives the send command, then the test reads what the emulator
 * printed and the form's last item. A non-empty second field makes commandAction pick message type
 * 2, an MMS, and an empty one type 1, an SMS. The last test uses MessageSender directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class FriendTest {
	static StackAttackIso game;

	@BeforeClass
	public static void start() throws Exception {
		// Menu item 2 is Tell a friend, which shows screen 906.
		game = Phone.start("StackAttackIso.jad", 2, 906);
	}

	static void send(String[] inputs) throws InterruptedException {
		Phone.fill(game.send, inputs);
		// Phone.waitFor polls until action is back to -1 and 906 is shown again, so the send has
		// finished.
		Phone.waitFor(game, 906);
	}

	@Test
	public void smsToTwoNumbersThenNone() throws Exception {
		send(new String[] {"hello", "", "+4917111", "+4917222"});
		assertTrue(Phone.output.toString().contains("SMS to sms://+4917222:  hello"));
		assertTrue(Phone.output.toString().contains("SMS to sms://+4917111:  hello"));
		// The last item reads getResult() + " " + getStatus(), so "0 " is result 0 with an empty
		// status.
		assertEquals("0 ", Phone.result());
		send(new String[] {"hello", "", "", ""});
		// With no number entered the result is -1.
		assertEquals("-1 ", Phone.result());
	}

	@Test
	public void mmsWithPicture() throws Exception {
		File picture = File.createTempFile("pic", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[123]);
		out.close();
		send(new String[] {"look", "file://" + picture.getPath(), "+4917111", "+4917222"});
		assertTrue(Phone.output.toString().contains("MMS to [to:mms://+4917222, to:mms://+4917111]:  look [ID0 image/png 123 bytes]"));
		assertEquals("0 ", Phone.result());
	}

	@Test
	public void messageSenderCases() throws Exception {
		MessageSender sender = new MessageSender(game);
		sender.setMessageType(1);
		sender.addPayload(1, new byte[] {1, 2, 3});
		sender.addRecipient("+4917333");
		assertEquals(0, sender.send());
		assertTrue(Phone.output.toString().contains("SMS to sms://+4917333: 3 bytes"));

		sender.reset();
		sender.setMessageType(2);
		sender.addPayload(3, "/images/crates.png");
		sender.addPayload(2, "file:///no/such.png");
		sender.addRecipient("+4917444");
		assertEquals(0, sender.send());
		// Only the crates.png part is printed; the missing local file adds no part.
		assertTrue(Phone.output.toString().contains("MMS to [to:mms://+4917444]:   [ID0 image/png 106 bytes]"));

		sender.reset();
		sender.setMessageType(2);
		sender.addRecipient("+4917444");
		sender.addRecipient("nobody");
		// One bad address makes the whole send fail with -6, and the status names that address.
		assertEquals(-6, sender.send());
		assertEquals("invalid 'to' address nobody", sender.getStatus());

		sender.reset();
		sender.setMessageType(2);
		assertEquals(-1, sender.send());
	}
}
