/*
 * Runs a target on the directory server for an owner and prints the bytes it returns. main builds
 * a text buffer made of two leading lines, a count line and that many further lines. It takes
 * these from five or more arguments or, where the file separator is '/', from prompts in
 * doInteraction. doExecute seals the password, logs in for a umid, passes the URI and buffer to
 * server.execute and logs out. A null result or any exception prints a message to standard output
 * and exits with ERROR_EXIT_CODE.
 */
package odir;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;

import javax.crypto.SealedObject;

/**
 * This is the command class for Execute method of the DirectoryServer API.
 */
public class Execute extends DirectoryBase {
    public static final String EXECUTE_USAGE_MESSAGE =
        "odir.Execute owner password odir://host[:port]/file|file class_name method_name";

    /**
     * Every failure exit in main uses this code.
     */
    public static final int ERROR_EXIT_CODE   = -1;
    public static final int FILE_SIZE_LIMIT   = 4096000;
    public static final String DESTINATION_MESSAGE = "Destination File :";
    /**
     * Prompt for the source, which is stored at index 2 and later turned into the URI.
     */
    public static final String TARGET_MESSAGE = "SOURCE File :";
    public static final String EXECUTE_ERROR = "Execute error.";
    public static String DOT_SEPARATOR = ".";
    public static String SPACE = " ";
    public static final String SIZE_TEXT      = "size";
    public static final String COMMAND_NAME = "odir.Execute";
    /**
     * Prompt for how many further lines doInteraction reads after the count.
     */
    public static final String COUNT_MESSAGE = "Count :";

    public static final char separator_char = '/';

    /**
     * The fixed slots at the front of doInteraction's result: two values from
     * Register.doInteraction, then the source and the count.
     */
    public static final int ARGUMENT_NUMBER = 4;

    /**
     * Count line written when exactly five arguments are given, which means no further lines
     * follow.
     */
    public static final String ZERO = "0";

    public static final String ERROR_FILE_NOT_FOUND =
        "File not found.";

    // constructor
    public Execute() {
    }

    /**
     * Any failure inside Register.doInteraction is reported as a read-line error. The method then
     * prompts for the source and a count and reads that many more lines.
     */
    public static String[] doInteraction(
        String     command_name
    ) throws Exception {
        String str[] = new String[ARGUMENT_NUMBER];
        String arg[];
        try {
            arg = Register.doInteraction(command_name);
        } catch (Exception e) {
            throw new DirectoryServerException(
                getMessageResource().getFormattedMessage(
                    DirectoryServerException.
                        JAVA_DATA_INPUT_STREAM_READ_LINE,
                    new String[] {
                        getMessageResource().getMessage(
                            DirectoryServerException.
                                JAVA_DATA_INPUT_STREAM_READ_LINE)
                    }
                )
            );
        }

        System.out.print(
            getMessageResource().getFormattedMessage(
                TARGET_MESSAGE,
                new String[] {
                    getMessageResource().getMessage(TARGET_MESSAGE)
                }
            )
        );

        DataInputStream reader = new DataInputStream(System.in);

        try {
            str[2] = reader.readLine();
        } catch (Exception e) {
            throw new DirectoryServerException(
                getMessageResource().getFormattedMessage(
                    DirectoryServerException.
                        JAVA_DATA_INPUT_STREAM_READ_LINE,
                    new String[] {
                        getMessageResource().getMessage(
                            DirectoryServerException.
                                JAVA_DATA_INPUT_STREAM_READ_LINE)
                    }
                )
            );
        }

        System.out.print(
            getMessageResource().getFormattedMessage(
                COUNT_MESSAGE,
                new String[] {
                    getMessageResource().getMessage(COUNT_MESSAGE)
                }
            )
        );

        reader = new DataInputStream(System.in);

        try {
            str[3] = reader.readLine();
        } catch (Exception e) {
            throw new DirectoryServerException(
                getMessageResource().getFormattedMessage(
                    DirectoryServerException.
                        JAVA_DATA_INPUT_STREAM_READ_LINE,
                    new String[] {
                        getMessageResource().getMessage(
                            DirectoryServerException.
                                JAVA_DATA_INPUT_STREAM_READ_LINE)
                    }
                )
            );
        }

        int    count  = 0;

        try {
            // A count that is not an integer, or a missing line because input ended, is reported
            // as ILLEGAL_VALUE.
            count = Integer.parseInt(str[3]);
        } catch (Exception e) {
            throw new DirectoryServerException(
                getMessageResource().getFormattedMessage(
                    DirectoryServerException.ILLEGAL_VALUE,
                    new String[] {
                        getMessageResource().getMessage(
                            DirectoryServerException.ILLEGAL_VALUE)
                    }
                )
            );
        }
        // The result has ARGUMENT_NUMBER + count slots. For example, a count of 3 gives 7 slots:
        // the two login values, the source, "3", then three lines. If input ends after the first
        // line, slots 5 and 6 stay null.
        String ret[] = new String[ARGUMENT_NUMBER + count];
        ret[0] = arg[0];
        ret[1] = arg[1];
        ret[2] = str[2];
        ret[3] = str[3];

        // Read the arguments until the count is reached or input ends
        for (int i = 0; i < count; i++) {
            ret[ARGUMENT_NUMBER + i] = reader.readLine();
            if (ret[ARGUMENT_NUMBER + i] == null) break;
        }
        return ret;
        
    }

    /**
     * Logs in as owner with the sealed password, runs the target named by uri with buffer as its
     * input, and logs out. uri and buffer must be non-null and owner non-empty, while password may
     * be empty.
     * Returns the bytes from server.execute, and main treats null as failure.
     */
    public byte[] doExecute(URI uri, byte buffer[], String owner, String password) throws Exception {
        byte        ret[] = null;
        SealedObject sealedObject = null;

        // The checks run in the order uri, owner, password, buffer, and all of them come before
        // sealing or any server call.
        if (uri == null) {
            throw new DirectoryServerException(getMessageResource().getFormattedMessage(DirectoryServerException.URI_PARAMETER_NOT_FOUND, new String[] {
                    getMessageResource().getMessage(DirectoryServerException.URI_PARAMETER_NOT_FOUND)
                }));
        }

        if ((owner == null) || (owner.length() == 0)) {
            throw new DirectoryServerException(getMessageResource().getFormattedMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND, new String[] {
                        getMessageResource().getMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND)
                    }));
        }

        if (password == null) {
            throw new DirectoryServerException(getMessageResource().getFormattedMessage(DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND, new String[] {
                        getMessageResource().getMessage(DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND)
                    }));
        }

        if (buffer == null) {
            throw new DirectoryServerException(getMessageResource().getFormattedMessage(DirectoryServerException.INPUT_PARAMETER_NOT_FOUND, new String[] {
                        getMessageResource().getMessage(DirectoryServerException.INPUT_PARAMETER_NOT_FOUND)
                    }));
        }

        try {
            sealedObject = getSealedPassword(password);
        } catch (Exception e) {
            throw e;
        }

        // Entrance for the UMI
        DirectoryServer server = new DirectoryServer();
        String umid = null;
        try {
           // execute needs the umid from login, so the steps run strictly in order and an
           // exception at any step skips all later ones but the logout after a failed execute.
           umid = server.login(owner, sealedObject);
        } catch (Exception e) {
            throw e;
        }

        // Execute; a failure logs out before it is thrown
        try {
            ret = server.execute(uri, buffer, umid);
        } catch (Exception e) {
            // If this logout throws, its exception is thrown instead of the execute failure.
            server.logout(umid);
            throw e;
        }
        // Log out after a successful execution
        try {
            server.logout(umid);
        } catch (Exception e) {
           throw e;
        }

        return ret;
    }

    public static void printUsage(String[] args) {
        System.out.println(
            getMessageResource().getFormattedMessage(
                EXECUTE_USAGE_MESSAGE,
                new String[] {
                    getMessageResource().getMessage(EXECUTE_USAGE_MESSAGE)
                }
            )
        );
    }

    /**
     * Fewer than five arguments prints usage, except zero arguments on a '/' separator, which
     * starts interactive mode. Five or more arguments use command-line mode.
     */
    public static void main(String[] args) {
        if (args.length < 5) {
            if (args.length != 0) {
                printUsage(args);
                return;
            } else {
                if (File.separatorChar != separator_char) { // for Non UNIX family
                    printUsage(args);
                    return;
                }
            }
        }

//		Check the Usage
        URI        uri  = null;
        Execute execute = new Execute();

        // Interactive Mode
        if (args.length == 0) {
            try {
                // Indexes 0 and 1 are the login owner and password and index 2 is the source.
                // Indexes 4 and 5 lead the buffer, and the count written is str.length - 6. For
                // example, a count of 4 gives 8 slots, so the buffer is str[4], str[5], "2",
                // str[6] and str[7]. A count below 2 puts str[4] or str[5] out of range, and the
                // catch exits with ERROR_EXIT_CODE.
                String str[] = execute.doInteraction(COMMAND_NAME);
                uri = execute.getKey(str[2]);
                String owner = str[4];
                String password = str[5];
                String count = String.valueOf(str.length - 6);
                int i = Integer.parseInt(count);

                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                PrintStream printer = new PrintStream(ostream);

                // println ends each buffer line with the platform line separator, and a null entry
                // left by early end of input is written as the text "null".
                printer.println(owner);
                printer.println(password);
                printer.println(count);

                for (int j=0; j < i; j++) {
                    printer.println(str[6 + j]);
                }
                byte ret[] = null;
                // The login values at indexes 0 and 1 are kept separate from the lines written
                // into the buffer.
                if ((ret = execute.doExecute(uri,
                                           ostream.toByteArray(),
                                           str[0],
                                           str[1])) == null
                ) {
                    System.out.println(
                        getMessageResource().getFormattedMessage(
                            EXECUTE_ERROR,
                            new String[] { getMessageResource().getMessage(EXECUTE_ERROR) }
                        )
                    );
                    System.exit(ERROR_EXIT_CODE);
                }
                // The result bytes are decoded with the platform default charset.
                System.out.println(new String(ret));

            } catch (Exception e) {
                System.out.println(e.getMessage());
                System.exit(ERROR_EXIT_CODE);
            }
        // Command Line Mode
        } else {
            try {
                // args[2] becomes the URI. args[3] and args[4] are the first two buffer lines,
                // which the usage message names class_name and method_name.
                uri  = execute.getKey(args[2]);
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();

                PrintStream printer = new PrintStream(ostream);
                printer.println(args[3]);
                printer.println(args[4]);

                // With more than five arguments the count line is args.length - 5 and every
                // remaining argument follows. For example, 8 arguments give a count of 3, followed
                // by args[5] to args[7].
                if (args.length > 5) {
                    printer.println(String.valueOf(args.length - 5));

                    for (int i = 5; i < args.length; i++) {
                        printer.println(args[i]);
                    }
                } else {
                    printer.println(ZERO);
                }
                byte ret[] = null;
                // args[0] and args[1] are used only for login and are not written into the buffer.
                if ((ret =
                        execute.doExecute(uri, ostream.toByteArray(), args[0], args[1])
                    ) == null
                ) {
                    System.out.println(
                        getMessageResource().getFormattedMessage(
                            EXECUTE_ERROR,
                            new String[] { getMessageResource().getMessage(EXECUTE_ERROR) }
                        )
                    );
                    System.exit(ERROR_EXIT_CODE);
                }
                System.out.println(new String(ret));
            } catch (Exception e) {
                System.out.println(e.getMessage());
                System.exit(ERROR_EXIT_CODE);
            }
        }
    }
}
