/* Stand-in for the phone maker's MMS API: a subject, addresses and parts. */
package com.siemens.mp.wireless.messaging;

import java.util.Vector;

import javax.wireless.messaging.Message;

public class MultipartMessage implements Message {
    private String subject;
    private Vector addresses = new Vector();
    private Vector parts = new Vector();

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    /** Takes mms:// and a phone number or an e-mail address; refuses anything else. */
    public void addAddress(String kind, String address) {
        if (!address.matches("mms://(\\+?[0-9]+|[^@\\s]+@[^@\\s]+)")) {
            throw new IllegalArgumentException("bad address " + address);
        }
        addresses.addElement(kind + ":" + address);
    }

    public Vector getAddresses() {
        return addresses;
    }

    public void addMessagePart(MessagePart part) {
        parts.addElement(part);
    }

    public Vector getMessageParts() {
        return parts;
    }
}
