/* Stand-in for the phone's Wireless Messaging API (no jar of it is served): a message to send. */
package javax.wireless.messaging;

public interface Message {
}
