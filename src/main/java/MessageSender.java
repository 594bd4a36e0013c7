/*
 * Collects a message made of subject, text, recipients and typed payloads, and sends it through
 * the wireless messaging API. With type 1 it goes as one SMS per recipient, and with type 2 as one
 * multipart MMS. Callers set the type first, then the text, subject, recipients and payloads, and
 * finally call send, which initialises the permission manager and dispatches on messageType.
 * getStatus and getResult read back what happened. Payloads are checked against the SMS limits
 * when they are added, so the type has to be set before addPayload. reset empties everything so
 * the same sender can be reused.
 */
import com.siemens.ct.wma.util.PermissionManager;
import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.wireless.messaging.MessagePart;
import com.siemens.mp.wireless.messaging.MultipartMessage;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the collected message as SMS or MMS, depending on the message type.
 */
public class MessageSender {
    /**
     * Held as a plain Object. It is cast to MIDlet for permission setup and to StackAttackIso to
     * open packaged resources.
     */
    private Object midlet = null;

    /**
     * Value of the last send, set to -1 at the start of each send.
     */
    private int result = 0;
    /**
     * Bit set built up by addFlag and tested by hasFlag.
     */
    private int flags = 0;
    // 1: SMS, 2: MMS
    private int messageType;
    private Vector recipients;
    private Vector ccList;
    private Vector bccList;
    private String subject = "";
    private String text = "";
    private Vector payloads;

    // default content type, indexed by payload type
    private String contentTypes[] = {
            "text/plain", "", "text/plain", "image/png", "image/bmp", "image/gif"
    };

    /**
     * Progress text overwritten at almost every step of an MMS send. After a failure it holds the
     * last step reached or the exception text.
     */
    private String status = "";

    MessageSender(Object midlet) {
        this.midlet = midlet;
        recipients = new Vector();
        ccList = new Vector();
        bccList = new Vector();
        payloads = new Vector();
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    public boolean hasFlag(int flag) {
        // For bits below bit 31, this is true when flag shares any bit with the stored flags.
        return (flags & flag) > 0;
    }

    public void setMessageType(int type) {
        messageType = type;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Linear scan with an exact, case-sensitive compareTo. The item is appended only when no equal
     * string is already in the list.
     */
    private void addUnique(Vector list, String item) {
        boolean found = false;

        for (int i = 0; i < list.size(); i++) {
            if ((((String) list.elementAt(i)).compareTo(item)) == 0) {
                found = true;
                break;
            }
        }

        if (!found) list.addElement(item);
    }

    public void addRecipient(String recipient) {
        // Empty strings are ignored. Duplicates are dropped by addUnique.
        if (recipient.length() != 0) {
            addUnique(recipients, recipient);
        }
    }

    public void addPayload(int type, Object data) {
        // an SMS carries at most one payload, and only text or binary data
        if (messageType == 1 && payloads.size() > 0)
            return;

        // For messageType 1, only types 0 and 1 are kept, and any type above 1 is dropped without
        // notice.
        if (messageType == 1 && type > 1)
            return;

        // Layout: [0] the type as an Integer, [1] the data (a String or a byte array), [2] the
        // content type.
        Object p[] = new Object[3];

        p[0] = new Integer(type);
        p[1] = data;
        // The type must be 0 to 5, or this table lookup throws ArrayIndexOutOfBoundsException.
        p[2] = contentTypes[type];

        // types 2 and 3 are file names; the content type follows the extension
        if ((type == 2) || (type == 3)) {
            // The extension starts after the first dot. "logo.png" gives "png" and image/png,
            // while "a.b.png" gives "b.png" and falls to text/plain. A name with no dot uses the
            // whole name as its extension.
            int index = ((String) data).indexOf('.');
            String extension = ((String) data).substring(index + 1);
            if (extension.compareTo("png") == 0) p[2] = "image/png";
            else if (extension.compareTo("bmp") == 0) p[2] = "image/bmp";
            else if (extension.compareTo("gif") == 0) p[2] = "image/gif";
            else if (extension.compareTo("mid") == 0) p[2] = "audio/midi";
            else if (extension.compareTo("jpg") == 0) p[2] = "image/jpeg";
            else p[2] = "text/plain";
        }

        // Payloads keep insertion order. SMS sending looks only at the first one.
        payloads.addElement(p);
    }


    public void clearPayloads() {
        payloads.removeAllElements();
    }

    /**
     * Sends the subject and text joined by a space, so an empty subject leaves a leading space,
     * for example " hello". Returns 0 on success or -1 on any exception, and the connection is
     * closed in every case.
     */
    public int sendText(String address) {
        int result = 0;
        MessageConnection msgConn = null;

        try {
            msgConn = (MessageConnection) Connector.open(address);
            TextMessage msg = (TextMessage) msgConn.newMessage(MessageConnection.TEXT_MESSAGE, address);
            msg.setPayloadText(subject + " " + text);
            msgConn.send(msg);
        } catch (Exception e) {
            result = -1;
        } finally {
            if (msgConn != null) {
                try {
                    msgConn.close();
                } catch (Exception unused) {
                }
            }
        }

        return result;
    }

    public int sendBinary(String address, byte[] data) {
        int result = 0;
        MessageConnection msgConn = null;

        try {
            msgConn = (MessageConnection) Connector.open(address);
            // The binary message is created without an address, so it is sent to the address the
            // connection was opened with.
            BinaryMessage msg = (BinaryMessage) msgConn.newMessage(MessageConnection.BINARY_MESSAGE);
            msg.setPayloadData(data);
            msgConn.send(msg);
        } catch (Exception e) {
            result = -1;
        } finally {
            if (msgConn != null) {
                try {
                    msgConn.close();
                } catch (Exception unused) {
                }
            }
        }

        return result;
    }

    /**
     * Sends to every recipient in turn and keeps going after a failure. The first payload decides
     * the form: type 1 sends its bytes as binary, and anything else sends the subject and text.
     */
    private int sendAll() {
        String to;
        int result = -1;
        int failed = 0;
        Object payload[] = null;

        for (int i = 0; i < recipients.size(); i++) {
            to = "sms://" + recipients.elementAt(i);
            if (payloads.size() > 0) {
                payload = (Object[]) payloads.elementAt(0);
                // payload type 1 is binary data
                if (((Integer) payload[0]).intValue() == 1) result = sendBinary(to, (byte[]) payload[1]);
                else result = sendText(to);

            } else result = sendText(to);
            if (result != 0) failed = result;
        }

        // If any send failed, -1 is returned even when a later one succeeded. For example, with
        // three recipients where the second fails, the result is -1 after all three attempts. With
        // no recipients the result stays -1.
        return failed != 0 ? failed : result;
    }

    /**
     * Addresses containing '@' are not checked. Otherwise '+' becomes '0' so "+4912" parses as
     * "04912". A parse failure, including more digits than a long holds, sets status and returns
     * false.
     */
    private boolean validateAddress(String address) {
        boolean result = true;

        if (address.indexOf('@') == -1) {
            try {
                Long.parseLong(address.replace('+', '0'));
            }
            catch (Exception e) {
                status = "illegal email/phone no";
                result = false;
            }
        }

        return result;
    }

    /**
     * Builds one multipart message addressed to every recipient, plus the cc and bcc lists, and
     * adds one part per payload. Returns 0 on success, -6 for an empty list or a rejected address,
     * -8 when the first recipient fails validation, and -1 when opening or sending fails.
     */
    private int sendMms() {

        int result = 0;
        com.siemens.mp.wireless.messaging.MessageConnection msgConn = null;
        MultipartMessage msg = null;
        MessagePart messagePart = null;

        if (recipients.size() == 0) {
            status = "no recipients in list";
            result = -6;
        } else {
            String to = "mms://";
            String address = (String) recipients.elementAt(0);
            // Only the first recipient is validated here. The rest are left for the message to
            // reject.
            if (validateAddress(address)) {
                to = "mms://" + address;
            } else {
                status = "bad recipient";
                result = -8;
            }

            if (result == 0) {
                try {
                    msgConn = (com.siemens.mp.wireless.messaging.MessageConnection) Connector.open(to);

                    status = "msgConn : " + msgConn;

                    msg = (MultipartMessage) msgConn.newMessage("multipart");

                    status = "msg : " + msg;

                    // The subject line carries both subject and text. The text becomes a body part
                    // only if it was also added as a type 0 payload.
                    msg.setSubject(subject + " " + text);

                    status = "msg.getSubject() : " + msg.getSubject();

                    msg.addAddress("to", to);

                    int i = 0;
                    try {
                        // The first recipient is already added as to. The first other address the
                        // message rejects is named in status, and -6 is returned at once.
                        for (i = 1; i < recipients.size(); i++) {
                            msg.addAddress("to", "mms://" + recipients.elementAt(i));
                        }
                    } catch (Exception e) {
                        status =
                                "invalid 'to' address " + recipients.elementAt(i);
                        result = -6;
                        msgConn.close();
                        return result;
                    }

                    try {
                        for (i = 0; i < ccList.size(); i++) {
                            msg.addAddress("cc", (String) ccList.elementAt(i));
                        }
                    } catch (Exception e) {
                        status =
                                "invalid 'cc' address " + ccList.elementAt(i);
                        result = -6;
                        msgConn.close();
                        return result;
                    }

                    try {
                        for (i = 0; i < bccList.size(); i++) {
                            msg.addAddress("bcc", (String) bccList.elementAt(i));
                        }
                    } catch (Exception e) {
                        status =
                                "invalid 'bcc' address " + bccList.elementAt(i);
                        result = -6;
                        msgConn.close();
                        return result;
                    }


                    status =
                            "payload.size() : " + payloads.size();

                    // A payload whose part cannot be built is skipped, with the exception text
                    // left in status. The message is still sent with the remaining parts.
                    for (i = 0; i < payloads.size(); i++) {
                        Object payload[] = (Object[]) payloads.elementAt(i);
                        messagePart = null;

                        if (payload != null && payload.length != 0) {
                            status = "  payload  T : " + payload[0] + " O: " + payload[1] + " C: " + payload[2];

                            // Types not listed here produce no part.
                            switch (((Integer) payload[0]).intValue()) {
                                case 0:
                                    status =
                                            " PAYLOAD_TEXT ";
                                    try {
                                        // Content IDs are "ID" plus the payload index, so parts
                                        // are numbered ID0, ID1 and so on in insertion order.
                                        messagePart = new MessagePart(((String) payload[1]).getBytes("UTF-8"), (String) payload[2],
                                                "ID" + i, null, "UTF-8");
                                    } catch (Exception e) {
                                        status = e.toString();
                                    }
                                    break;
                                case 1:
                                case 4:
                                case 5:
                                case 6:
                                case 8:
                                    status =
                                            " PAYLOAD_IMAGE_PNG | BMP | GIF | JPG | DATA ";

                                    try {
                                        messagePart = new MessagePart((byte[]) payload[1], (String) payload[2],
                                                "ID" + i, null, "UTF-8");
                                    } catch (Exception e) {
                                        status = e.toString();
                                    }
                                    break;
                                case 2:
                                    status =
                                            " PAYLOAD_IMAGE_URL ";

                                    FileConnection fileConn = null;
                                    InputStream is = null;
                                    try {
                                        // Type 2 data is a file connection URL. A file that does
                                        // not exist adds no part and raises no error.
                                        fileConn = (FileConnection) Connector.open((String) payload[1]);
                                        if (fileConn != null && fileConn.exists()) {
                                            is = fileConn.openInputStream();
                                            messagePart = new MessagePart(is, (String) payload[2], "ID" + i, null, "UTF-8");

                                            status = " MessagePart : " + messagePart;
                                            if (is != null) is.close();
                                            fileConn.close();
                                            // Clearing fileConn stops the finally block from
                                            // closing it a second time on the success path.
                                            fileConn = null;
                                        }
                                    } catch (Exception e) {
                                        status = e.toString();
                                    } finally {
                                        if (is != null) try {
                                            is.close();
                                        } catch (Exception ignored) {
                                        }
                                        if (fileConn != null) try {
                                            fileConn.close();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    break;
                                case 3:
                                    status =
                                            " PAYLOAD_JAR_URL ";
                                    try {
                                        // Type 3 data is a resource name opened through the game's
                                        // openResource.
                                        messagePart = new MessagePart(((StackAttackIso) midlet).openResource((String) payload[1]),
                                                (String) payload[2], "ID" + i, null,
                                                "UTF-8");

                                        status = " MessagePart : " + messagePart;
                                    } catch (Exception e) {
                                        status = e.toString();
                                    }
                                    break;
                            }
                        }

                        if (messagePart != null) {
                            msg.addMessagePart(messagePart);
                            status = " MessagePart : " + messagePart;
                        }
                    }

                    // Status is cleared before sending, so a successful send leaves it empty. A
                    // failed send returns -1 with empty status.
                    status = "";
                    try {
                        msgConn.send(msg);
                    } catch (Exception e) {
                        result = -1;
                    }

                } catch (Exception e) {
                    result = -1;
                }
            }
        }

        // Reached on every path except the early address returns, which close the connection
        // themselves.
        if (msgConn != null) {
            try {
                msgConn.close();
            } catch (Exception unused) {
            }
        }

        return result;
    }

    public int send() {
        // Starting at -1 means an empty recipient list, or a message type other than 1 or 2,
        // reports -1 from both send and getResult.
        result = -1;

        if (recipients.size() == 0) return result;

        try {
            // A permission setup failure is recorded in status, but sending still goes ahead.
            PermissionManager.getInstance().initialize((MIDlet) midlet);
        } catch (Exception e) {
            status = e.toString();
        }

        switch (messageType) {
            case 1:
                result = sendAll();
                break;
            case 2:
                result = sendMms();
                break;
        }

        return result;
    }

    /**
     * messageType -1 matches neither SMS nor MMS, so send() returns -1 until setMessageType is
     * called.
     */
    public void reset() {
        result = 0;
        messageType = -1;
        flags = 0;
        subject = "";
        text = "";
        // The lists are emptied in place rather than replaced.
        recipients.removeAllElements();
        ccList.removeAllElements();
        bccList.removeAllElements();
        payloads.removeAllElements();
        status = "";
    }

    public String getStatus() {
        return status;
    }

    public int getResult() {
        return result;
    }


}
