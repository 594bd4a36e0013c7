/* Stand-in for the phone maker's MMS API: one part of a multipart message. */
package com.siemens.mp.wireless.messaging;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps bytes, type and id for toString, dropping location and encoding.
 */
public class MessagePart {
    private byte[] content;
    private String type;
    private String id;

    public MessagePart(byte[] content, String type, String id, String location, String encoding) {
        this.content = content;
        this.type = type;
        this.id = id;
    }

    public MessagePart(InputStream in, String type, String id, String location, String encoding) throws IOException {
        this(in.readAllBytes(), type, id, location, encoding);
    }

    public String toString() {
        return id + " " + type + " " + content.length + " bytes";
    }
}
