/* Stand-in for the phone's Wireless Messaging API: a message that carries bytes. */
package javax.wireless.messaging;

public interface BinaryMessage extends Message {
    void setPayloadData(byte[] data);
}
