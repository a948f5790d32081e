/*
 * Stand-in for MIDP's javax.microedition.midlet.MIDletStateChangeException.
 */
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {
}
