/* Stand-in for the phone maker's MMS API: a message connection that sends multipart messages. */
package com.siemens.mp.wireless.messaging;

public interface MessageConnection extends javax.wireless.messaging.MessageConnection {
}
