/*
 * Logs a user in from the command line and prints the resulting session key. main takes a user
 * name and password as two arguments. With no arguments on a system whose separator is '/', it
 * prompts for them through doInteraction, and any other count prints usage. doLogin seals the
 * password and calls DirectoryServer.login, returning the key without a logout call; Logout takes
 * such a key as its argument. Every failure in main ends the process with ERROR_EXIT_CODE.
 */
package odir;

import java.io.File;
import java.io.PrintStream;

import javax.crypto.SealedObject;

/**
 * Login.java
 * This is a command for verifying a user.
 */
public class Login extends Command {
    ////////////////////////////////////////////////////////////////////////
    ///// Constants
    ////////////////////////////////////////////////////////////////////////
     /** the argument number */
     private static final   int           ARGUMENT_NUMBER             = 2;
    /** This message shows the usage of this command.  */
     public static final   String        LOGIN_USAGE_MESSAGE         = "odir.Login user_name password";
    /** error message */
     public static       String             LOGIN_ERROR                 = "Login error";
    /** space string */
     public static         String             SPACE                       = " ";
    /** the separator character (Unix style) */
     public static final   char               separator_char              = '/';
    /** the error exit code */
     public static final   int                ERROR_EXIT_CODE             = -1;
    /** session key message */
     public static        String             SESSION_KEY_MESSAGE         = "Session key : ";
    /** the command name */
     public static final String COMMAND_NAME = "odir.Login";
    /** illegal command name */
     public static String ILLEGAL_COMMAND_NAME = "Illegal command name.";

    /**
     * Asks for the user name and the password.
     * @param commandName java.lang.String
     * @return java.lang.String[]
     */
    public static String[] doInteraction(String commandName) throws Exception {
        // A null or empty command name is refused before any prompt is shown.
        if ((commandName == null) || (commandName.length() == 0)) {
            MessageResource messageResource = getMessageResource(); 
            String key = DirectoryServerException.ILLEGAL_COMMAND_NAME;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            throw 
                new DirectoryServerException(messageResource.getFormattedMessage(key, strings));
        }
        
        String[] inputs;
        try {
            // Register's exception is rethrown unchanged. Only the first two entries of its answer
            // are copied, so the result always has ARGUMENT_NUMBER entries.
            inputs = Register.doInteraction(commandName);
        } catch (Exception e) {
            throw e;
        }

        String[] parameters = new String[ARGUMENT_NUMBER];
        parameters[0] = inputs[0];
        parameters[1] = inputs[1];
        return parameters;
    }// doInteraction()

    /**
     * This method is printUsage().
     * @param args java.lang.String[]
     */
    public static void printUsage(String[] args) {
        PrintStream out = System.out;
        MessageResource messageResource = getMessageResource();
        String key = LOGIN_USAGE_MESSAGE;
        String[] strings = new String[1];
        strings[0] = messageResource.getMessage(key);
        out.println(messageResource.getFormattedMessage(key, strings));
    }// printUsage()
    
    /**
     * Logs the user in and returns the session key.
     * @param user java.lang.String
     * @param password java.lang.String
     * @return java.lang.String
     */
    public static String doLogin(String user, String password) throws Exception {
        // parameter check
        if ((user == null) || (user.length() == 0)) {
            // user must be non-empty, but password only non-null, so an empty password reaches the
            // sealing step. main refuses empty passwords before it calls here.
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

        SealedObject passwordObject;
        try {
            // The password is sealed before a server client is made, so a sealing failure means no
            // login is attempted.
            passwordObject = getSealedPassword(password);
        } catch (Exception e) {
            throw e;
        }

        String sessionKey;
        try {
            // A new DirectoryServer client is made for this one call. Unlike List.doList, no
            // logout follows, so the returned key stays with the caller.
            DirectoryServer client = new DirectoryServer();
            sessionKey = client.login(user, passwordObject);
        } catch (Exception e) {
            throw e;
        }
        return sessionKey;
    }// doLogin()

    /**
     * This method is main().
     * @param args java.lang.String[]
     */
    public static void main(String[] args) {
        // Exactly two arguments skip this block. Prompting happens only with no arguments on a '/'
        // separator system; any other case prints usage.
        if (args.length != ARGUMENT_NUMBER) {
            if ((args.length == 0) &&
                (File.separatorChar == separator_char)) {
                String[] parameters;
                // do interaction
                try {
                    // System.exit inside this try ends the JVM at once, so the catch below handles
                    // only exceptions thrown by doInteraction and doLogin.
                    parameters = doInteraction(COMMAND_NAME);
                    if ((parameters[0] == null) || (parameters[0].length() == 0)) {
                        MessageResource messageResource = 
                            getMessageResource();
                        String key = DirectoryServerException.OWNER_PARAMETER_NOT_FOUND;
                        String[] strings = new String[1];
                        strings[0] = messageResource.getMessage(key);
                        DirectoryServerException ex = 
                            new DirectoryServerException(messageResource.getFormattedMessage(key, strings));
                        System.err.println(ex.getMessage());
                        System.exit(ERROR_EXIT_CODE);                        
                    }

                    if ((parameters[1] == null) || (parameters[1].length() == 0)) {
                        MessageResource messageResource = 
                            getMessageResource();
                        String key = DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND;
                        String[] strings = new String[1];
                        strings[0] = messageResource.getMessage(key);
                        DirectoryServerException ex =
                            new DirectoryServerException(messageResource.getFormattedMessage(key, strings));
                        System.err.println(ex.getMessage());
                        System.exit(ERROR_EXIT_CODE);
                    }

                    // login
                    String sessionKey = doLogin(parameters[0], parameters[1]);
                    PrintStream out = System.out;
                    MessageResource messageResource = getMessageResource();
                    String key = SESSION_KEY_MESSAGE;
                    // The session-key message gets three strings: its own looked-up text, a space
                    // and the key itself.
                    String[] strings = new String[3];
                    strings[0] = messageResource.getMessage(key);
                    strings[1] = SPACE;
                    strings[2] = sessionKey;
                    out.println(messageResource.getFormattedMessage(key, strings));
                } catch (Exception e) {
                    // The exception's message is not printed. Every failure, whether from the
                    // prompts, sealing or the server, shows only LOGIN_ERROR.
                    PrintStream out = System.err;
                    MessageResource messageResource = getMessageResource();
                    String key = LOGIN_ERROR;
                    String[] strings = new String[1];
                    strings[0] = messageResource.getMessage(key); 
                    out.println(messageResource.getFormattedMessage(key, strings));
                    System.exit(ERROR_EXIT_CODE);
                }
                return;
            }
            printUsage(args);
            return;
        }
        // With two arguments, args[0] is the user and args[1] the password, and each must be
        // non-empty before doLogin is called.
        if ((args[0] == null) || (args[0].length() == 0)) {
            MessageResource messageResource = 
                getMessageResource();
            String key = DirectoryServerException.OWNER_PARAMETER_NOT_FOUND;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            DirectoryServerException ex = 
                new DirectoryServerException(messageResource.getFormattedMessage(key, strings));
            System.err.println(ex.getMessage());
            System.exit(ERROR_EXIT_CODE);
        }
        if ((args[1] == null) || (args[1].length() == 0)) {
            MessageResource messageResource = 
                getMessageResource();
            String key = DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key);
            DirectoryServerException ex = 
                new DirectoryServerException(messageResource.getFormattedMessage(key, strings));
            System.err.println(ex.getMessage());
            System.exit(ERROR_EXIT_CODE);
        }
        
        // login
        String sessionKey;
        try {
            sessionKey = doLogin(args[0], args[1]);

            PrintStream out = System.out;
            MessageResource messageResource = getMessageResource();
            String key = SESSION_KEY_MESSAGE;
            String[] strings = new String[3];
            strings[0] = messageResource.getMessage(key);
            strings[1] = SPACE;
            strings[2] = sessionKey;
            out.println(messageResource.getFormattedMessage(key, strings));
        } catch (Exception e) {
            // As in the interactive branch, the cause is hidden behind LOGIN_ERROR and the process
            // exits.
            PrintStream out = System.err;
            MessageResource messageResource = getMessageResource();
            String key = LOGIN_ERROR;
            String[] strings = new String[1];
            strings[0] = messageResource.getMessage(key); 
            out.println(messageResource.getFormattedMessage(key, strings));
            System.exit(ERROR_EXIT_CODE);            
        }
    }// main
}// Login
