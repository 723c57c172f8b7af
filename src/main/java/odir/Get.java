/*
 * Downloads one file from a directory server to a local path. Owner, password, source URI and
 * destination come either as four arguments or, with no arguments on a platform whose file
 * separator is '/', from console prompts. main checks the inputs and calls doGet, which logs in,
 * reads the file size from the server's listing and then picks one of two paths. Files up to
 * FILE_SIZE_LIMIT arrive in a single get call into a new file. Larger ones arrive as fixed-size
 * cut calls appended to the destination, bracketed by executeOn and executeOff, with resume
 * support and a signal handler that cleans up the session.
 */
package odir;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.StringTokenizer;

import javax.crypto.SealedObject;

import sun.misc.Signal;

public class Get extends DirectoryBase {

  /**
   * Also used as a message-resource key; the argument order shown is the order main reads from
   * args[0] to args[3].
   */
  public static final String GET_USAGE_MESSAGE =
    "odir.Get owner password odir://host[:port]/file|file file";

  public static final String GET_ERROR = "Get error.";

  /**
   * Passed to System.exit; on Unix-like systems a status of -1 is reported as 255.
   */
  public static final int ERROR_EXIT_CODE = -1;

  public static final String RETURN_STRING = "\n";

  /**
   * 1024 * 4000 = 4,096,000 bytes. Files larger than this are copied in segments of this size;
   * smaller or equal ones are copied with one get call.
   */
  public static final long FILE_SIZE_LIMIT = 1024 * 4000;

  public static final String DESTINATION_MESSAGE = "Destination File :";

  public static final String TARGET_MESSAGE = "SOURCE File :";

  public static String DOT_SEPARATOR = ".";

  public static String SPACE = " ";

  public static final String SIZE_TEXT = "size";

  public static final String COMMAND_NAME = "odir.Get";

  /**
   * Compared with File.separatorChar, so interactive input and signal handling are only enabled
   * where the platform file separator is '/'.
   */
  public static final char separator_char = '/';

  public static final String EMPTY_STRING = "";

  public static final String TEMPORARY_SUFFIX = ".";

  /**
   * Message key for the prompt shown after every executeOn attempt has failed; answering no ends
   * doGet without copying anything.
   */
  public static final String FORCE_MODE_MESSAGE =
    "System held the exclusive status. " +
    "Do you want to execute Get operation (yes/no) ?";

  /**
   * Number of command-line arguments main requires, and the length of the array doInteraction
   * returns.
   */
  public static final int ARGUMENT_NUMBER = 4;

  /**
   * Number of executeOn attempts made before the user is asked whether to go on anyway.
   */
  public static final int RETRY_LIMIT = 3;

  public static final String ERROR_FILE_NOT_FOUND = "File not found.";

  /**
   * Signal names bound to GetSignalHandler during a segmented download.
   */
  public static final String HUP_SIGNAL = "HUP";

  public static final String INT_SIGNAL = "INT";

  public static final String BUS_SIGNAL = "BUS";

  /**
   * Gathers the four parameters in the order main expects in args. Owner and password are the
   * first two entries returned by Register.doInteraction; source and destination are then read as
   * one line each from standard input. A read error becomes a DirectoryServerException. An empty
   * line comes back as an empty string and end of input as null, and main rejects both.
   */
  public static String[] doInteraction(String command) throws Exception {
    String[] parameters = new String[ARGUMENT_NUMBER];
    String[] login_params;
    try {
      login_params = Register.doInteraction(command);
    } catch (Exception e) {
      throw e;
    }
    parameters[0] = login_params[0];
    parameters[1] = login_params[1];
    System.out.print(getMessageResource().getFormattedMessage(
      TARGET_MESSAGE,
      new String[] { getMessageResource().getMessage(TARGET_MESSAGE) }));
    DataInputStream ds1 = new DataInputStream(System.in);
    try {
      parameters[2] = ds1.readLine();
    } catch (Exception e1) {
      throw new DirectoryServerException(
        getMessageResource().getFormattedMessage(
          DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE,
          new String[] {
            getMessageResource().getMessage(
              DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE)
          }));
    }
    System.out.print(getMessageResource().getFormattedMessage(
      DESTINATION_MESSAGE,
      new String[] { getMessageResource().getMessage(DESTINATION_MESSAGE) }));
    DataInputStream ds2 = new DataInputStream(System.in);
    try {
      parameters[3] = ds2.readLine();
    } catch (Exception e1) {
      throw new DirectoryServerException(
             getMessageResource().getFormattedMessage(
               DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE,
               new String[] {
                 getMessageResource().getMessage(
                   DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE)
               }));
    }
    return parameters;
  }

  /**
   * Copies uri into destination and returns true on success. It returns false when the closing
   * executeOff or logout throws. It returns true without copying if the user declines to continue
   * after executeOn fails. Other failures propagate as exceptions.
   */
  public boolean doGet(
    URI uri, String owner, String password, String destination )
    throws Exception {
    if (uri == null) {
      throw new DirectoryServerException(
        getMessageResource().getFormattedMessage(
          DirectoryServerException.URI_PARAMETER_NOT_FOUND,
          new String[] {
            getMessageResource().getMessage(
              DirectoryServerException.URI_PARAMETER_NOT_FOUND) }));
    }
    String destinationstring = destination;
    SealedObject sealed;
    try {
      // The session key returned by login is used by every later server call here and is also
      // handed to the signal handler.
      sealed = getSealedPassword(password);
    } catch (Exception e) {
      throw e;
    }
    DirectoryServer stub;
    String session_key;
    try {
      stub = new DirectoryServer();
      session_key = stub.login(owner, sealed);
    } catch (Exception e) {
      throw e;
    }
    long filesize;
    try {
      // The listing is split on newlines and only its first line is used. That line must contain
      // "size " followed by the byte count running to the line's end; for example, a line ending
      // in "size 5000" gives 5000. Trailing text after the number makes Long.valueOf throw, and an
      // empty listing makes result[0] throw; the catch below logs out and rethrows in both cases.
      String retentive_result = stub.list(uri, session_key);
      StringTokenizer token = new StringTokenizer(
        retentive_result, RETURN_STRING);
      int length = token.countTokens();
      String result[] = new String[length];
      for (int i = 0; i < length; i++) {
        result[i] = token.nextToken();
      }
      if (result == null) {
        try {
          stub.logout(session_key);
        } catch (Exception e1) {}
        throw new DirectoryServerException(
               getMessageResource().getFormattedMessage(
                DirectoryServerException.ERROR_FILE_NOT_FOUND,
                new String[] {
                  getMessageResource().getMessage(
                    DirectoryServerException.ERROR_FILE_NOT_FOUND) }));
      }
      String target = SIZE_TEXT + SPACE;
      int target_index = result[0].indexOf(target);
      // A first line without the size field is reported as file not found.
      if (target_index < 0) {
        try {
          stub.logout(session_key);
        } catch (Exception e1) {}
        throw new DirectoryServerException(
               getMessageResource().getFormattedMessage(
                DirectoryServerException.ERROR_FILE_NOT_FOUND,
                new String[] {
                  getMessageResource().getMessage(
                    DirectoryServerException.ERROR_FILE_NOT_FOUND) }));
      }
      filesize =
        Long.valueOf(result[0].substring(target_index + target.length())
          ).longValue();
    } catch (Exception e) {
      stub.logout(session_key);
      throw e;
    }
    File destinationfile = new File(destinationstring);
    // For a directory destination, the entry name that getFileEntry derives from the URI path is
    // appended after File.separator.
    if (destinationfile.isDirectory()) {
      String filename = getFileEntry(uri.getPath());
      destinationstring = destinationstring +
                          File.separator + filename;
      destinationfile = new File(destinationstring);
    }
    // Segmented path. For example, a filesize of 10,000,000 gives (10,000,000 + 4,095,999) /
    // 4,096,000 = 3 segments, of 4,096,000, 4,096,000 and 1,808,000 bytes.
    if (filesize > FILE_SIZE_LIMIT) {
      // number of segments, rounded up
      int segment = (int)((filesize + FILE_SIZE_LIMIT
        -  1) / FILE_SIZE_LIMIT);
      // The handler releases the exclusive status and logs out when a signal ends the transfer.
      if (File.separatorChar == separator_char) {
        // The handler receives the same uri and session key, so an interrupted transfer can still
        // run executeOff and logout.
        GetSignalHandler getSignalHandler = new GetSignalHandler();
        getSignalHandler.setParameter(uri, session_key);
        Signal.handle(new Signal(HUP_SIGNAL), getSignalHandler);
        Signal.handle(new Signal(INT_SIGNAL), getSignalHandler);
        Signal.handle(new Signal(BUS_SIGNAL), getSignalHandler);
      }
      boolean resp = false;
      // A DirectoryServerException aborts at once after a logout attempt. Any other exception
      // counts as a failed try, so the next attempt follows.
      for(int j = 0; j < RETRY_LIMIT; j++ ) {
        try {
          resp = stub.executeOn(uri, session_key);
        } catch(Exception e1) {
          if (e1 instanceof DirectoryServerException) {
            try {
              stub.logout(session_key);
            } catch (Exception e2) {}
            throw e1;
          }
          resp = false;
        }
        if (resp) {
          break;
        }
      }
      // When no attempt succeeded, the user chooses whether to force the download. Answering no
      // logs out and returns true, or returns false if logout throws.
      if (!resp) {
        String [] message = { getMessageResource().getMessage(FORCE_MODE_MESSAGE) };
        if( !getYesNo(getMessageResource().getFormattedMessage(
          FORCE_MODE_MESSAGE, message))) {
          try {
            stub.logout(session_key);
            return true;
          } catch (Exception e1) {
            return false;
          }
        }
      }
      int i = 0;
      String[] errorMessage = new String[0];
      // resume from the last complete segment of an existing file
      if (destinationfile.exists()) {
        // Example: an existing 8,192,000-byte file gives check_segment 2, so copying resumes at
        // segment 2. A 5,000,000-byte file is not a whole number of segments, so it is deleted and
        // copying restarts at 0. An existing empty file gives 0 and is simply appended to.
        long check_segment = destinationfile.length() / FILE_SIZE_LIMIT;
        if ((check_segment * FILE_SIZE_LIMIT) !=
          destinationfile.length()) {
          i = 0;
          destinationfile.delete();
        } else {
          i = (int)check_segment;
        }
      }
      // Segments are fetched and appended strictly in order. The file length therefore stays a
      // multiple of FILE_SIZE_LIMIT until the final segment, which is what the resume check above
      // relies on.
      for( ; i < segment; i++ ) {
        long position = FILE_SIZE_LIMIT * i;
        long size;
        // Only the final segment is shorter: with the example above, 10,000,000 - 8,192,000 =
        // 1,808,000 bytes.
        if ((filesize - position) > FILE_SIZE_LIMIT) {
          size = FILE_SIZE_LIMIT;
        } else {
          size = filesize - position;
        }
        byte[] tmp;
        try {
          tmp = stub.cut(uri, session_key, position, (int) size);
        } catch(Exception e2) {
          // Before rethrowing, executeOff and logout are each attempted once, and their own
          // failures are ignored.
          try {
            stub.executeOff(uri, session_key);
          } catch (Exception e3) {}
          try {
            stub.logout(session_key);
          } catch (Exception e3) {}
          throw e2;
        }
        FileOutputStream stream1;
        try {
          // The file is opened in append mode and closed after every segment, so each finished
          // segment is written out before the next cut.
          stream1 = new FileOutputStream(destinationstring, true);
        } catch (Exception e2) {
          try {
            stub.executeOff(uri, session_key);
          } catch (Exception e3) {}
          try {
            stub.logout(session_key);
          } catch (Exception e3) {}
          throw new DirectoryServerException(
                 getMessageResource().getFormattedMessage(
                   DirectoryServerException.JAVA_FILE_OUTPUT_STREAM,
                   new String[] {
                     getMessageResource().getMessage(
                       DirectoryServerException.JAVA_FILE_OUTPUT_STREAM)}));
        }
        try {
          stream1.write(tmp, 0, tmp.length);
          stream1.close();
        } catch (Exception e2) {
          try {
            stream1.close();
          } catch (Exception e3) {}
          try {
            stub.executeOff(uri, session_key);
          } catch (Exception e3) {}
          try {
            stub.logout(session_key);
          } catch (Exception e3) {}
          throw new DirectoryServerException(
                 getMessageResource().getFormattedMessage(
                   DirectoryServerException.JAVA_FILE_OUTPUT_STREAM_WRITE,
                   new String[] {
                     getMessageResource().getMessage(
                       DirectoryServerException.JAVA_FILE_OUTPUT_STREAM_WRITE)}));
        }
      }
      try {
        // Ends the executeOn status, then the session. A failure in either makes the result false
        // even though the file is complete.
        stub.executeOff(uri, session_key);
      } catch (Exception e) {
        return false;
      }
      try {
        stub.logout(session_key);
      } catch (Exception e) {
        return false;
      }
      return true;
    } else {
      // Unlike the segmented path, an existing destination here is refused rather than resumed.
      if (destinationfile.exists()) {
        DirectoryServerException directoryserverexception =
          new DirectoryServerException(
            getMessageResource().getFormattedMessage(
              DirectoryServerException.ENTRY_ALREADY_EXIST,
              new String[] {
                getMessageResource().getMessage(
                  DirectoryServerException.ENTRY_ALREADY_EXIST) }));
        try {
          stub.logout(session_key);
        } catch (Exception e) {}
        throw directoryserverexception;
      }
      FileOutputStream stream1;
      try {
        stream1 = new FileOutputStream(destinationfile);
      } catch (Exception e1) {
        try {
          stub.logout(session_key);
        } catch (Exception e2) {}
        throw new DirectoryServerException(
               getMessageResource().getFormattedMessage(
                 DirectoryServerException.JAVA_FILE_OUTPUT_STREAM,
                 new String[] {
                   getMessageResource().getMessage(
                     DirectoryServerException.JAVA_FILE_OUTPUT_STREAM)}));
      }
      // The whole file is fetched with one get call on a second DirectoryServer instance, reusing
      // the session key obtained from the first.
      DirectoryServer stub1 = new DirectoryServer();
      try {
        byte[] tmp = stub1.get(uri, session_key);
        stream1.write(tmp, 0, tmp.length);
      } catch (Exception e1) {
        try {
          stub1.logout(session_key);
        } catch (Exception e2) {}
        throw e1;
      } finally {
        stream1.close();
      }
      try {
        // A failing logout turns an otherwise finished copy into a false result.
        stub1.logout(session_key);
      } catch (Exception e) {
        return false;
      }
      return true;
    }
  }

  /**
   * Prints the formatted usage text to standard output.
   */
  public static void printUsage(String[] param) {
    System.out.println(getMessageResource().getFormattedMessage(
      GET_USAGE_MESSAGE,
      new String[] { getMessageResource().getMessage(GET_USAGE_MESSAGE) }));
  }

  /**
   * With exactly four arguments, they are owner, password, source URI and destination. With none,
   * and a '/' file separator, they are prompted for. Any other count prints usage and returns
   * normally. Each parameter must be non-null and non-empty. A rejected parameter, an exception or
   * a false result from doGet prints a message to standard error and exits with ERROR_EXIT_CODE.
   */
  public static void main(String args[]) {
    if (args.length != ARGUMENT_NUMBER) {
      if ((args.length == 0) && (File.separatorChar == separator_char)) {
        try {
          Get get = new Get();
          String[] parameters = doInteraction(COMMAND_NAME);
          if ((parameters[0] == null) || (parameters[0].length() == 0)) {
            System.err.println(getMessageResource().getFormattedMessage(
              DirectoryServerException.OWNER_PARAMETER_NOT_FOUND,
              new String[] {
                getMessageResource().getMessage(
                  DirectoryServerException.OWNER_PARAMETER_NOT_FOUND) }));
            System.exit(ERROR_EXIT_CODE);
          }
          if ((parameters[1] == null) || (parameters[1].length() == 0)) {
            System.err.println(getMessageResource().getFormattedMessage(
              DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND,
              new String[] {
                getMessageResource().getMessage(
                  DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND) }));
            System.exit(ERROR_EXIT_CODE);
          }
          if ((parameters[2] == null) || (parameters[2].length() == 0)) {
            System.err.println(getMessageResource().getFormattedMessage(
              DirectoryServerException.URI_PARAMETER_NOT_FOUND,
              new String[] {
                getMessageResource().getMessage(
                  DirectoryServerException.URI_PARAMETER_NOT_FOUND) }));
            System.exit(ERROR_EXIT_CODE);
          }
          if ((parameters[3] == null) || (parameters[3].length() == 0)) {
            System.err.println(getMessageResource().getFormattedMessage(
              DirectoryServerException.DESTINATION_PARAMETER_NOT_FOUND,
              new String[] {
                getMessageResource().getMessage(
                  DirectoryServerException.DESTINATION_PARAMETER_NOT_FOUND) }));
            System.exit(ERROR_EXIT_CODE);
          }
          boolean result = true;
          try {
            // getKey turns the source string into the URI that doGet takes.
            result = get.doGet(
              get.getKey(parameters[2]), parameters[0], parameters[1], 
              parameters[3]);
          } catch (Exception e1) {
            System.err.println(e1.getMessage());
            System.exit(ERROR_EXIT_CODE);
          }
          // A false result, meaning a failed executeOff or logout or a failed cleanup, is reported
          // as GET_ERROR.
          if (!result) {
            System.err.println(getMessageResource().getFormattedMessage(
              GET_ERROR,
              new String[] { getMessageResource().getMessage(GET_ERROR) }));
            System.exit(ERROR_EXIT_CODE);
          }
        } catch (Exception e1) {
          System.err.println(e1.getMessage());
          System.exit(ERROR_EXIT_CODE);
        }
        return;
      }
      printUsage(args);
      return;
    }
    Get get = new Get();
    if ((args[0] == null) || (args[0].length() == 0)) {
      System.err.println(getMessageResource().getFormattedMessage(
        DirectoryServerException.OWNER_PARAMETER_NOT_FOUND,
        new String[] {
          getMessageResource().getMessage(
            DirectoryServerException.OWNER_PARAMETER_NOT_FOUND) }));
      System.exit(ERROR_EXIT_CODE);
    }
    if ((args[1] == null) || (args[1].length() == 0)) {
      System.err.println(getMessageResource().getFormattedMessage(
        DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND,
        new String[] {
          getMessageResource().getMessage(
            DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND) }));
      System.exit(ERROR_EXIT_CODE);
    }
    if ((args[2] == null) || (args[2].length() == 0)) {
      System.err.println(getMessageResource().getFormattedMessage(
        DirectoryServerException.URI_PARAMETER_NOT_FOUND,
        new String[] {
          getMessageResource().getMessage(
            DirectoryServerException.URI_PARAMETER_NOT_FOUND) }));
      System.exit(ERROR_EXIT_CODE);
    }
    if ((args[3] == null) || (args[3].length() == 0)) {
      System.err.println(getMessageResource().getFormattedMessage(
        DirectoryServerException.DESTINATION_PARAMETER_NOT_FOUND,
        new String[] {
          getMessageResource().getMessage(
            DirectoryServerException.DESTINATION_PARAMETER_NOT_FOUND) }));
      System.exit(ERROR_EXIT_CODE);
    }
    try {
      // Same order as the usage text: args[2] is the source and args[3] the destination.
      if (!get.doGet(get.getKey(args[2]), args[0], args[1], args[3])) {
        System.err.println(getMessageResource().getFormattedMessage(
          GET_ERROR,
          new String[] { getMessageResource().getMessage(GET_ERROR) }));
        System.exit(ERROR_EXIT_CODE);
      }
    } catch (Exception e1) {
      System.err.println(e1.getMessage());
      System.exit(ERROR_EXIT_CODE);
    }
  }
}
