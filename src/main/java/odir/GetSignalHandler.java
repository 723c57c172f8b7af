/*
 * Signal handler that, once given a URI and session key, calls executeOff and logout on a new
 * DirectoryServer and then exits with -1.
 */
package odir;

import java.net.URI;

import sun.misc.Signal;
import sun.misc.SignalHandler;

class GetSignalHandler implements SignalHandler {

  public static final int ERROR_EXIT_CODE = -1;

  URI key_param = null;

  String session_key_param;

  int count_param;

  /**
   * Before setParameter is called, it only exits; server errors are ignored.
   */
  public void handle(Signal signal) {
    if (key_param != null) {
      DirectoryServer server = new DirectoryServer();
      try {
        server.executeOff(key_param, session_key_param);
        server.logout(session_key_param);
      } catch(Exception e) {
      }
    }
    System.exit(ERROR_EXIT_CODE);
    return;
  }

  public void setParameter(URI key_param, String session_key_param) {
    this.key_param = key_param;
    this.session_key_param = session_key_param;
  }
}
