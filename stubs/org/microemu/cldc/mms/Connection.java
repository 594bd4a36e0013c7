/* Stand-in for the network's message centre: MicroEmulator's Connector opens mms://... through this class.
   send() delivers by printing the message's addresses, subject and parts on one line to standard output. */
package org.microemu.cldc.mms;

import java.io.IOException;

import javax.wireless.messaging.Message;

import com.siemens.mp.wireless.messaging.MessageConnection;
import com.siemens.mp.wireless.messaging.MultipartMessage;

public class Connection extends org.microemu.cldc.sms.Connection implements MessageConnection {
    public Message newMessage(String type, String address) {
        return new MultipartMessage();
    }

    public void send(Message message) throws IOException {
        MultipartMessage mms = (MultipartMessage) message;
        if (mms.getAddresses().isEmpty()) {
            throw new IOException("no address");
        }
        System.out.println("MMS to " + mms.getAddresses() + ": " + mms.getSubject() + " " + mms.getMessageParts());
    }
}
