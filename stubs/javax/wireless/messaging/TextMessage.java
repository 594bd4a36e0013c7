/* Stand-in for the phone's Wireless Messaging API: a message that carries text. */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
