/*
 * Checked exception with a fixed message, creatable only from inside this package.
 */
package com.obdelia.purecloud.client;

public class ClientNotAuthException extends Exception {
    ClientNotAuthException() {
        super("Client not authenticated");
    }
}
