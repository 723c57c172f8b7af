/*
 * Sends a logout for a session key from the command line, such as the key Login prints. main takes
 * the key as its single argument. With no arguments on a system whose separator is '/', it reads
 * one line through doInteraction, and any other count prints usage. doLogout passes the key to
 * DirectoryServer.logout on a new client. Failures are reported on standard error and end the
 * process with ERROR_EXIT_CODE.
 */
package odir;

import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;

/**
 * Logout.java
 * This is a command for log out the system.
 */
public class Logout extends Command {
    ////////////////////////////////////////////////////////////////////////
    ///// Constants
    ////////////////////////////////////////////////////////////////////////
     /** the argument number */
     private static final   int   ARGUMENT_NUMBER             = 1;
    /** error messages */
         public static final   String      PARAMETER_ERROR             = "Invalid parameter";
    public static final   String      LOGOUT_ERROR                = "Logout error";
    /** This message shows the usage of this command.  */
    public static final   String      LOGOUT_USAGE_MESSAGE        = "odir.Logout session";
    /** the command name */
     public static final String COMMAND_NAME = "odir.Login";
    /** session key string */
     public static final String LOGOUT_SESSION_KEY = "Session : ";
    /** the separator character (Unix style) */
     public static final   char               separator_char              = '/';
    /** the error exit code */
     public static final   int                ERROR_EXIT_CODE             = -1;

    /**
     * Asks for the session key.
     * @param commandName java.lang.String
     * @return java.lang.String[]
     */
    public static String[] doInteraction(String commandName) throws Exception {
        // A null or empty command name is refused before the prompt, here using Register's error
        // key rather than Login's.
        if ((commandName == null) || (commandName.length() == 0)) {
            MessageResource messageResource = getMessageResource(); 
            String key = Register.ILLEGAL_COMMAND_NAME;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            throw 
                new DirectoryServerException(messageResource.getFormattedMessage(key, strings));
        }

        Runtime runtime;
        try {
            runtime = Runtime.getRuntime();
        } catch (Exception e) {
            MessageResource messageResource = getMessageResource();
            String key = DirectoryServerException.JAVA_RUNTIME_GET_RUNTIME;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            throw new DirectoryServerException(messageResource.getFormattedMessage(key, strings));
        }
        
        PrintStream out = System.out;
        MessageResource messageResource = getMessageResource();
        String[] strings = new String[1];
        strings[0] = messageResource.getMessage(LOGOUT_SESSION_KEY);
        // print rather than println leaves the cursor after the prompt, so the key is typed on the
        // same line.
        out.print(messageResource.getFormattedMessage(LOGOUT_SESSION_KEY,
                                                      strings));

        DataInputStream in = new DataInputStream(System.in);
        String line;
        try {
            // readLine returns null at end of input. That null is returned unchanged and then
            // refused by doLogout's null check.
            line = in.readLine();
        } catch (Exception e) {
            String key = DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE;
            strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            throw new DirectoryServerException(messageResource.getFormattedMessage(key, strings));
        }

        String[] parameters = new String[1];
        // The line is neither trimmed nor checked for emptiness here, so an empty line goes to
        // doLogout as the key.
        parameters[0] = line;
        return parameters;
    }// doInteraction()

    /**
     * This method is printUsage().
     * @param args java.lang.String[]
     */
    public static void printUsage(String[] args) {
        PrintStream out = System.out;
        MessageResource messageResource = getMessageResource();
        String key = LOGOUT_USAGE_MESSAGE;
        String[] strings = new String[1];
        strings[0] = messageResource.getMessage(key);
        out.println(messageResource.getFormattedMessage(key, strings));
    }// printUsage()

    /**
     * Logs the given session out.
     * @param sessionKey java.lang.String
     * @return java.lang.String
     */
    public static String doLogout(String sessionKey) throws Exception {
        // parameter check
        if (sessionKey == null) {
            // Only null is refused; an empty key is still sent to the server.
            MessageResource messageResource = getMessageResource(); 
            String key = DirectoryServerException.SESSION_KEY_PARAMETER_NOT_FOUND;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            throw 
                new DirectoryServerException(messageResource.getFormattedMessage(key, strings));
        }

        try {
            DirectoryServer client = new DirectoryServer();
            // A new client is made for this single logout call, and its exception is rethrown
            // unchanged.
            client.logout(sessionKey);
        } catch (Exception e) {
            throw e;
        }
        // The key is returned unchanged, and main does not use the result.
        return sessionKey;
    }// doLogout()

    /**
     * This method is main().
     * This is a main method for this class.
     * @param args java.lang.String[]
     */
    public static void main(String[] args) {
        // parameters is assigned up front because the compiler cannot tell that System.exit does
        // not return, and the variable must be definitely assigned before the logout call below.
        String[] parameters = new String[1];

        if (args.length != ARGUMENT_NUMBER) {
            if ((args.length == 0) &&
                (File.separatorChar == separator_char)) {
                // get parameters
                try {
                    parameters = doInteraction(COMMAND_NAME);
                } catch (Exception e) {
                    // A failed prompt shows its own message and exits, so doLogout is not reached.
                    System.err.println(e.getMessage());
                    System.exit(ERROR_EXIT_CODE);
                }

                // logout
                try {
                    doLogout(parameters[0]);
                } catch (Exception e) {
                    // Logout failures, including a null key from end of input, are shown only as
                    // LOGOUT_ERROR, without the exception's message.
                    PrintStream out = System.err;
                    MessageResource messageResource = getMessageResource();
                    String key = LOGOUT_ERROR;
                    String[] strings = new String[1];
                    strings[0] = messageResource.getMessage(key); 
                    out.println(messageResource.getFormattedMessage(key, strings));
                    System.exit(ERROR_EXIT_CODE);            
                }
                return;
            }
            printUsage(args);
            return;
        } else {
            // With exactly one argument it is used as the key directly, with no emptiness check.
            parameters[0] = args[0];
        }
        
        // logout
        try {
            doLogout(parameters[0]);
        } catch (Exception e) {
            PrintStream out = System.err;
            MessageResource messageResource = getMessageResource();
            String key = LOGOUT_ERROR;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key); 
            out.println(messageResource.getFormattedMessage(key, strings));
            System.exit(ERROR_EXIT_CODE);            
        }        
    }// main()
}// Logout
