/*
 * Stand-in for the host form platform: a log that writes to standard error.
 */
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void error(String message) {
        System.err.println("ERROR " + name + ": " + message);
    }
}
