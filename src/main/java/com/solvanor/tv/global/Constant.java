/*
 * A single mutable base URL that every request and image path is built on; tests overwrite it to
 * make the server unreachable.
 */
package com.solvanor.tv.global;

public class Constant {
    /**
     * The server's base URL, ending in "/"; covers and images are paths relative to it. Set with
     * the system property solvanor.host; by default the stub server on this machine.
     */
    public static String HOST = System.getProperty("solvanor.host", "http://localhost:8866/");
}
