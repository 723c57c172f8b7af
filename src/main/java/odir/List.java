/*
 * Lists a directory on the directory server from the command line. main takes three arguments
 * (path, owner, password). With no arguments on a system whose file separator is '/', it prompts
 * through doInteraction instead, and any other argument count prints usage. In both cases the path
 * is turned into a URI with the inherited getKey, and doList logs in with a sealed password, asks
 * for the listing, logs out and prints each returned line. Failures in main are written to
 * standard error and end the process with ERROR_EXIT_CODE.
 */
package odir;

import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.util.StringTokenizer;

import javax.crypto.SealedObject;

/**
 * List.java
 * This is a command for listing specifying directory's items.
 */
public class List extends DirectoryBase {
    ////////////////////////////////////////////////////////////////////////
    ///// Constants
    ////////////////////////////////////////////////////////////////////////
    public static final   String        LIST_ERROR                  = "List Error";
    /** This message shows the usage of this command.  */
    public static final   String        LIST_USAGE_MESSAGE          = "odir.List path owner password";
    /** returned value from server */
    public static final   String        RETURN_STRING               = "\n";
    /** ROOT PATH */
    public static final   String        ROOT_PATH                   = "/";
    /** the argument number */
    public static final   int           ARGUMENT_NUMBER             = 3;
    /** the separator character (Unix style) */
    public static final   char          separator_char              = '/';
    /** space string */
    public static          String        SPACE                       = " ";
    /** message to request a directory name */
    public static final   String        DIRECTORY_MESSAGE           = "Directory/File :";
    /** the command name */
    public static final String COMMAND_NAME = "odir.List";

    /**
     * Asks for the login inputs and a directory name.
     * @param commandName java.lang.String
     * @return java.lang.String[]
     */
    public static String[] doInteraction(String commandName) throws Exception {
        String[] directoryInputs;
        String[] parameters;
        String directoryName;
        try {
            // Register.doInteraction supplies the first two values, and only indexes 0 and 1 of
            // its result are used here. Its exception is rethrown as is, so the directory prompt
            // below is never shown when it fails.
            directoryInputs = Register.doInteraction(commandName);
        } catch (Exception e) {
            throw e;
        }

        // get directory name
        PrintStream out = System.out;
        MessageResource messageResource = getMessageResource();
        String[] strings = new String[1];
        // The prompt key's looked-up text is passed as the single argument of its own formatted
        // message, the same pattern every message in this class follows.
        strings[0] = messageResource.getMessage(DIRECTORY_MESSAGE);
        // print rather than println keeps the cursor on the prompt line, so the name is typed
        // right after it.
        out.print(messageResource.getFormattedMessage(DIRECTORY_MESSAGE,
                                                      strings));
        // DataInputStream.readLine reads up to a line terminator and returns null at end of input,
        // which is why the name is checked for null as well as for emptiness below.
        DataInputStream in = new DataInputStream(System.in);
        try {
            directoryName = in.readLine();
        } catch (Exception e) {
            // A read failure is replaced by a DirectoryServerException carrying the read-line key,
            // and the original exception is not attached.
            messageResource = getMessageResource();
            String key = DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE;
            strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            throw 
                new DirectoryServerException(messageResource.getFormattedMessage(key, strings));
        }

        // The array length tells main what to list. Three entries carry the typed name, for
        // example typing docs gives the two login values followed by "docs". Two entries (nothing
        // typed, or end of input) make main list ROOT_PATH.
        if ((directoryName != null) && (directoryName.length() != 0)) {
            parameters = new String[ARGUMENT_NUMBER];
            parameters[0] = directoryInputs[0];
            parameters[1] = directoryInputs[1];
            parameters[2] = directoryName;
        } else {
            parameters = new String[2];
            parameters[0] = directoryInputs[0];
            parameters[1] = directoryInputs[1];
        }
        return parameters;
    }// doInteraction()

    /**
     * doList
     * @param uri java.net.URI
     * @param owner java.lang.String
     * @param password java.lang.String
     * @return boolean
     */
    public boolean doList(URI uri, String owner, String password) 
        throws Exception {
        // parameter check
        if (uri == null) {
            // The checks run in the order uri, owner, password, and the first one that fails
            // throws, so the server is not contacted until all three pass.
            MessageResource messageResource = 
                getMessageResource();
            String key = DirectoryServerException.URI_PARAMETER_NOT_FOUND;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            throw 
                new DirectoryServerException(messageResource.getFormattedMessage(key, strings));
        }
        // The owner must be non-empty, but the password is only checked for null, so an empty
        // password is passed on to sealing and login.
        if ((owner == null) || (owner.length() == 0)) {
            MessageResource messageResource = 
                getMessageResource();
            String key = DirectoryServerException.OWNER_PARAMETER_NOT_FOUND;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            throw 
                new DirectoryServerException(messageResource.getFormattedMessage(key, strings));
        }
        if (password == null) {
            MessageResource messageResource = 
                getMessageResource();
            String key = DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            throw 
                new DirectoryServerException(messageResource.getFormattedMessage(key, strings));
        }

        // directory user client instance
        DirectoryServer client = new DirectoryServer();
        SealedObject passwordObject;
        try {
            // The password is sealed before any server call, so a sealing failure ends the method
            // before login is tried.
            passwordObject = getSealedPassword(password);
        } catch (Exception e) {
            throw e;
        }

        // login
        StringTokenizer st;
        String sessionKey;
        String status;
        int tokens;

        try {
            // Login, list and logout share one client and must run in this order, because both
            // later calls need the key from login. If login throws, the calls after it are
            // skipped; if list throws, logout still runs. The exception reaches the caller
            // unchanged.
            sessionKey = client.login(owner, passwordObject);
            try {
                // list
                status = client.list(uri, sessionKey);
            } finally {
                // logout
                client.logout(sessionKey);
            }
        } catch (Exception e) {
            throw e;
        }

        // StringTokenizer treats each run of newlines as one separator, so blank lines in the
        // reply are dropped. A reply of "a\n\nb\n" gives two tokens and prints a and b. The count
        // is taken once, and the loop calls nextToken exactly that many times.
        st = new StringTokenizer(status, RETURN_STRING);
        tokens = st.countTokens();        
        for (int i = 0; i < tokens; i++) {
            // sessionKey is no longer needed after logout, so the variable is reused to hold each
            // printed line.
            sessionKey = st.nextToken();
            System.out.println(sessionKey);
        }

        // The method can only return true; every failure reaches the caller as an exception
        // instead.
        return true;        
    }// doList()

    /**
     * printUsage
     * @param args String[] command arguments
     */
    public static void printUsage(String[] args) {
        PrintStream out = System.out;
        MessageResource messageResource = getMessageResource();
        String[] strings = new String[1];
        // The usage key's own text is both looked up and used as the format argument; the args
        // parameter plays no part in the output.
        strings[0] = messageResource.getMessage(LIST_USAGE_MESSAGE);
        out.println(messageResource.getFormattedMessage(LIST_USAGE_MESSAGE,
                                                        strings));
    }// printUsage()

    /**
     * getSize
     * @param string java.lang.String
     * @return int
     */
    public static int getSize(String string) throws Exception {
        // Takes the text after the last space as an int. For example, "report.txt 2048" has its
        // last space at 10, so the tail "2048" gives 2048. With no space (location -1) or only a
        // leading one (location 0), the string is rejected with ILLEGAL_VALUE.
        int location = string.lastIndexOf(SPACE);
        String sizeString;
        if (location > 0) {
            sizeString = string.substring(location + 1);            
        } else {
            MessageResource messageResource = 
                getMessageResource();
            String key = DirectoryServerException.ILLEGAL_VALUE;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            throw new DirectoryServerException(messageResource.getFormattedMessage(key, strings));
        }
        
        try {
            // An empty, non-numeric or out-of-int-range tail, such as "a ", "a b" or "x
            // 99999999999", makes valueOf throw. That exception is replaced by the same
            // ILLEGAL_VALUE error.
            return Integer.valueOf(sizeString).intValue();
        } catch (Exception e) {
            MessageResource messageResource = 
                getMessageResource();
            String key = DirectoryServerException.ILLEGAL_VALUE;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            throw new DirectoryServerException(messageResource.getFormattedMessage(key, strings));            
        }
    }// getSize()

    /**
     * This method is main().
     * @param args java.lang.String[]
     */
    public static void main(String[] args) {
        List list;
        // Exactly three arguments skip this block and take the path further down. Otherwise
        // prompting is used only when there are no arguments and File.separatorChar is '/'. Any
        // other count, or no arguments under another separator, prints usage and returns.
        if (args.length != ARGUMENT_NUMBER) {
            if ((args.length == 0) && 
                (File.separatorChar == separator_char)) {
                try {
                    list = new List();
                    // Entries 0 and 1 come from the login prompts, and the optional entry 2 is the
                    // typed directory name. They are checked below in that order, and the first
                    // empty one ends the process.
                    String[] directoryInputs = doInteraction(COMMAND_NAME);
                    // path check
                    if ((directoryInputs[0] == null) || 
                        (directoryInputs[0].length() == 0)) {
                        PrintStream err = System.err;
                        MessageResource messageResource = 
                            getMessageResource();
                        String key = 
                            DirectoryServerException.URI_PARAMETER_NOT_FOUND;
                        String[] strings = new String[1];
                        strings[0] = messageResource.getMessage(key);
                        err.println(messageResource.getFormattedMessage(key,
                                                                        strings));
                        // System.exit(ERROR_EXIT_CODE) ends the JVM at once, and a Unix shell sees
                        // the status as 255.
                        System.exit(ERROR_EXIT_CODE);                        
                    }
                    
                    // owner check
                    if ((directoryInputs[1] == null) || 
                        (directoryInputs[1].length() == 0)) {
                        PrintStream err = System.err;
                        MessageResource messageResource = 
                            getMessageResource();
                        String key = 
                            DirectoryServerException.OWNER_PARAMETER_NOT_FOUND;
                        String[] strings = new String[1];
                        strings[0] = messageResource.getMessage(key);
                        err.println(messageResource.getFormattedMessage(key,
                                                                        strings));
                        System.exit(ERROR_EXIT_CODE);                        
                    }

                    // password check
                    if ((directoryInputs.length > 2) &&
                        ((directoryInputs[2] == null) || 
                         (directoryInputs[2].length() == 0))) {
                        PrintStream err = System.err;
                        MessageResource messageResource = 
                            getMessageResource();
                        String key = 
                            DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND;
                        String[] strings = new String[1];
                        strings[0] = messageResource.getMessage(key);
                        err.println(messageResource.getFormattedMessage(key,
                                                                        strings));
                        System.exit(ERROR_EXIT_CODE);                        
                    }

                    URI uri;
                    // A two-entry result means no directory name was typed, so ROOT_PATH "/" is
                    // resolved; otherwise the typed name is. A null URI from getKey is reported as
                    // LIST_ERROR in either case.
                    if (directoryInputs.length == 2) {
                        uri = list.getKey(ROOT_PATH);
                        if (uri == null) {
                            PrintStream err = System.err;
                            MessageResource messageResource = 
                                getMessageResource();
                            String key = 
                                LIST_ERROR;
                            String[] strings = new String[1];
                            strings[0] = messageResource.getMessage(key);
                            err.println(messageResource.getFormattedMessage(key,
                                                                            strings));
                            System.exit(ERROR_EXIT_CODE);
                        }
                    } else {
                        uri = list.getKey(directoryInputs[2]);
                        if (uri == null) {
                            PrintStream err = System.err;
                            MessageResource messageResource = 
                                getMessageResource();
                            String key = 
                                LIST_ERROR;
                            String[] strings = new String[1];
                            strings[0] = messageResource.getMessage(key);
                            err.println(messageResource.getFormattedMessage(key,
                                                                            strings));
                            System.exit(ERROR_EXIT_CODE);
                        }                        
                    }
                    list.doList(uri, directoryInputs[0], directoryInputs[1]);
                } catch (Exception e) {
                    // Any exception from the prompts, getKey or doList is shown only by its
                    // message before exiting with ERROR_EXIT_CODE.
                    System.err.println(e.getMessage());
                    System.exit(ERROR_EXIT_CODE);
                }
                // Reached only when every interactive step succeeded. The return keeps control out
                // of the three-argument path below.
                return;
            }
            // print usage message
            printUsage(args);
            return;
        }
        // With three arguments, args[0] is the path, args[1] the owner and args[2] the password,
        // in the order LIST_USAGE_MESSAGE shows.
        list = new List();

        // path check
        if ((args[0] == null) || (args[0].length() == 0)) {
            PrintStream err = System.err;
            MessageResource messageResource = 
                getMessageResource();
            String key = 
                DirectoryServerException.URI_PARAMETER_NOT_FOUND;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            err.println(messageResource.getFormattedMessage(key,
                                                            strings));
            System.exit(ERROR_EXIT_CODE);                        
        }
                    
        // owner check
        if ((args[1] == null) || 
            (args[1].length() == 0)) {
            PrintStream err = System.err;
            MessageResource messageResource = 
                getMessageResource();
            String key = 
                DirectoryServerException.OWNER_PARAMETER_NOT_FOUND;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            err.println(messageResource.getFormattedMessage(key,
                                                            strings));
            System.exit(ERROR_EXIT_CODE);                        
        }

        // password check
        if ((args[2] == null) || 
            (args[2].length() == 0)) {
            PrintStream err = System.err;
            MessageResource messageResource = 
                getMessageResource();
            String key = 
                DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            err.println(messageResource.getFormattedMessage(key,
                                                            strings));
            System.exit(ERROR_EXIT_CODE);                        
        }

        // list
        try {
            // uri
            URI uri = list.getKey(args[0]);
            if (uri == null) {
                PrintStream err = System.err;
                MessageResource messageResource = 
                    getMessageResource();
                String key = 
                    LIST_ERROR;
                String[] strings = new String[1];
                strings[0] = messageResource.getMessage(key);
                err.println(messageResource.getFormattedMessage(key,
                                                                strings));
                System.exit(ERROR_EXIT_CODE);
            }
            
            // split and view
            list.doList(uri, args[1], args[2]);
        } catch (Exception e) {
            // Exceptions from getKey or doList reach this point, and only their message is
            // printed.
            System.err.println(e.getMessage());
            System.exit(ERROR_EXIT_CODE);
        }
    }// main
}// List
