/* Stand-in for the phone maker's file API: a file opened through Connector. */
package com.siemens.mp.io.file;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;

public interface FileConnection extends Connection {
    boolean exists();

    InputStream openInputStream() throws IOException;
}
