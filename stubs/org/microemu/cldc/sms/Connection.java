/* Stand-in for the network's message centre: MicroEmulator's Connector opens sms://... through this class.
   send() delivers by printing one line per message to standard output. */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    /**
     * The type is ignored here, giving an object that is both text and binary; WMA returns the
     * matching kind and throws on other types.
     */
    public Message newMessage(String type, String address) {
        return new Sms(address);
    }

    public void send(Message message) throws IOException {
        Sms sms = (Sms) message;
        System.out.println("SMS to " + sms.address + ": " + (sms.data == null ? sms.text : sms.data.length + " bytes"));
    }

    public void close() {
    }

    private static class Sms implements TextMessage, BinaryMessage {
        private final String address;
        private String text;
        private byte[] data;

        Sms(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }

        public void setPayloadData(byte[] data) {
            this.data = data;
        }
    }
}
