/* Plain stand-in for the phone maker's messaging permission manager: the emulator grants every permission. */
package com.siemens.ct.wma.util;

import javax.microedition.midlet.MIDlet;

public class PermissionManager {
    private static final PermissionManager instance = new PermissionManager();

    public static PermissionManager getInstance() {
        return instance;
    }

    public void initialize(MIDlet midlet) {
    }
}
