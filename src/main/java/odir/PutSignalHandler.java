package odir;

import java.net.URI;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Internal class for signal handling.
 * Releases the exclusive status and logs out of the session
 * before the process exits.
 *
 */

class PutSignalHandler implements SignalHandler {

    /**
     * Exit status if an error occurs.
     */
    public static final int ERROR_EXIT_CODE = -1;

    /**
     * Stays null until setParameter runs; a signal then only exits.
     */
    URI key_param = null;
    String session_key_param;
    int count_param;


    /**
     * Releases the exclusive status and logs out through a new DirectoryServer, ignoring errors,
     * then always exits with -1.
     */
    public void handle(Signal signal) {

        if (key_param != null) {
            DirectoryServer server = new DirectoryServer();
            try {
                server.executeOff(key_param, session_key_param);
                server.logout(session_key_param);
            } catch (Exception exception) {
            }
        }

        System.exit(ERROR_EXIT_CODE);
    }

    public void setParameter(URI key,
                             String session_key) {
        key_param = key;
        session_key_param = session_key;
    }

}
