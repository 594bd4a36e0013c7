/* Stand-in for the phone's file system: MicroEmulator's Connector opens file:///path through this class,
   which reads the local file /path. */
package org.microemu.cldc.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.microemu.cldc.ClosedConnection;

import com.siemens.mp.io.file.FileConnection;

public class Connection implements ClosedConnection, FileConnection {
    private File file;

    public javax.microedition.io.Connection open(String name) {
        file = new File(name.substring("file://".length()));
        return this;
    }

    public boolean exists() {
        return file.exists();
    }

    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public void close() {
    }
}
