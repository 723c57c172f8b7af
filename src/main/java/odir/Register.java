package odir;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import javax.crypto.SealedObject;

/**
* Class for directory service command
* register.
*
*/
public class Register extends Command {
	
	static String specific_owner = null;
	static String specific_password = null;
	
	/** register usage message */
	public static final String REGISTER_USAGE_MESSAGE = "odir.Register user_name password";

	/** login prompt message */
	public static final String LOGIN_MESSAGE = "login :";

	/** password prompt message */
	public static final String PASSWORD_MESSAGE = "password :";

	/** tty command */
	public static final String TTY_COMMAND = "/usr/bin/tty";

	/** separator char */
	public static final char separator_char = '/';

	/** space */
	public static final String SPACE = " ";

	/** empty string */
	public static final String EMPTY = "";

	/** echo off option */
	public static final String ECHO_OFF = "-echo -echoe";

	/** echo on option */
	public static final String ECHO_ON = "echo echoe";

	/** stty command */
	public static final String STTY_COMMAND = "/bin/stty";
	
	/** stty "-f" option */
	public static final String STTY_COMMAND_F_OPTION = "-f";

	/** tty key word */
	public static final String TTY_KEY = "tty";

	/** device name */
	public static final String DEVICE = "/dev/";

	/** process list command */
	public static final String PROCESS_LIST_COMMAND = "ps -l";

	/** number of values returned by the login interaction */
	public static int NUMBER_OF_ARGUMENT_IN_AUTHENTICATION = 2;

	/** command  */
	public static final String COMMAND_NAME = "odir.Register";

	/** register error message header */
	public static final String REGISTRATION_ERROR = "Registratin Error";

	/** register error message header */
	public static final String REGISTER_ERROR = "Register Error";
			
	/** error exit code */
	public static final int ERROR_EXIT_CODE = -1;
	
	/** register error message terminal name not found */
	public static String TERMINAL_NAME_NOT_FOUND =
				"Terminal name is not found.";
		
	/** register error message owner parameter not found */
	public static String OWNER_PARAMETER_NOT_FOUND =
				"Owner parameter is not found.";
		
	/** register error message password parameter not found */
	public static String PASSWORD_PARAMETER_NOT_FOUND =
				"Passowrd parameter is not found.";
		
	/** register error message uri parameter not found */
	public static String URI_PARAMETER_NOT_FOUND =
				"URI parameter is not found.";
		
	/** register error message command name not match */
	public static String ILLEGAL_COMMAND_NAME =
				"Illegal command name.";
		
	/** register error message input parameter not found */
	public static String INPUT_PARAMETER_NOT_FOUND =
				"Input parameter is not found.";

	
	/** Registration without owner and password always fails. */
	public boolean doRegistration() throws Exception {
		// This overload always returns false. Registration goes through doRegistration(owner,
		// password).
		return false;
	}		

	/**
	 *  do interaction.
	 */
	public static String[] doInteraction(String instanceName) throws Exception {

		// get Runtime.
		Runtime rt;
		try	{
			rt = Runtime.getRuntime();
		} catch (Exception e) {
			
			// if fail to get Runtime, then throw exception.
			getMessageResource();
			throw new DirectoryServerException(MessageResource.getFormattedMessage(
					DirectoryServerException.JAVA_RUNTIME_GET_RUNTIME,
					new String[] { MessageResource.getMessage(
					DirectoryServerException.JAVA_RUNTIME_GET_RUNTIME)
			}));
		}

		// print login message.
		getMessageResource();
		System.out.print(MessageResource.getFormattedMessage(LOGIN_MESSAGE,
			new String[] { MessageResource.getMessage(LOGIN_MESSAGE) }
		));

		// get stream for standard input.
		DataInputStream input = new DataInputStream(System.in);
		String user;

		// read user name from standard input.
		try	{
			// readLine returns null at end of input, so user may be null. main treats that the
			// same as an empty name.
			user = input.readLine();
		} catch (Exception e) {

			// if fail to read from standard input stream, then throw exception.
			getMessageResource();
			throw new DirectoryServerException(MessageResource.getFormattedMessage(
					DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE,
					new String[] { MessageResource.getMessage(
					DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE)
			}));
		}

		Process p;
		DataInputStream output;
		String line;
		String lineSub;
		String ttyName;
		String terminal = null;

		// ps is run without a path, so the system path decides which program runs.
		try {

			// execute process list command.
			p = rt.exec(PROCESS_LIST_COMMAND);
		} catch (Exception e) {

			// if fail to execute process list command, then throw exception.
			getMessageResource();
			throw new DirectoryServerException(MessageResource.getFormattedMessage(
					DirectoryServerException.JAVA_RUNTIME_EXEC,
					new String[] { MessageResource.getMessage(
					DirectoryServerException.JAVA_RUNTIME_EXEC)
			}));
		}

		// The terminal-not-found errors thrown in this block reach the caller as they are; any
		// other exception as the read-line error from the catch below.
		try {

			// get stream from process.
			output = new DataInputStream(p.getInputStream());

			// read lines until one contains instanceName.
			do {
				// The ps output is scanned for the line of this very process, found by
				// instanceName. If the output ends without a match, readLine gives null and the
				// terminal-not-found error is thrown.
				line = output.readLine();
				if (line == null) {
					getMessageResource();
					throw new DirectoryServerException(MessageResource.getFormattedMessage(
							DirectoryServerException.TERMINAL_NAME_NOT_FOUND,
							new String[] { MessageResource.getMessage(
							DirectoryServerException.TERMINAL_NAME_NOT_FOUND)
					}));
				}
			} while (line.indexOf(instanceName) < 0);

			int idx;

			if (line != null) {						
				if (line.indexOf(instanceName) < 0) {
					getMessageResource();
					throw new DirectoryServerException(MessageResource.getFormattedMessage(
						DirectoryServerException.TERMINAL_NAME_NOT_FOUND,
						new String[] { MessageResource.getMessage(
						DirectoryServerException.TERMINAL_NAME_NOT_FOUND)
					}));
				}
			} else {
				getMessageResource();
				throw new DirectoryServerException(MessageResource.getFormattedMessage(
						DirectoryServerException.TERMINAL_NAME_NOT_FOUND,
						new String[] { MessageResource.getMessage(
						DirectoryServerException.TERMINAL_NAME_NOT_FOUND)
				}));
			}

			// retreive string "tty", from tty name string.
			if ((idx = line.indexOf(TTY_KEY)) < 0) {
				getMessageResource();
				throw new DirectoryServerException(MessageResource.getFormattedMessage(
						DirectoryServerException.TERMINAL_NAME_NOT_FOUND,
						new String[] { MessageResource.getMessage(
						DirectoryServerException.TERMINAL_NAME_NOT_FOUND)
				}));
			}

			// next char then tty name.
			lineSub = line.substring(idx);

			// retrieve string " ".
			if ((idx = lineSub.indexOf(SPACE)) < 0) {
				getMessageResource();
				throw new DirectoryServerException(MessageResource.getFormattedMessage(
						DirectoryServerException.TERMINAL_NAME_NOT_FOUND,
						new String[] { MessageResource.getMessage(
						DirectoryServerException.TERMINAL_NAME_NOT_FOUND)
				}));
			}

			// create device name.
			ttyName = DEVICE + lineSub.substring(0, idx);
			output.close();

			// create echo off command.
			terminal = STTY_COMMAND + SPACE + STTY_COMMAND_F_OPTION + SPACE + ttyName + SPACE + ECHO_OFF;
		} catch (Exception e) {

			// if fail to read the process list, then stop it and throw exception.
			p.destroy();
			if (e instanceof DirectoryServerException) {
				throw e;
			}
			getMessageResource();
			throw new DirectoryServerException(MessageResource.getFormattedMessage(
					DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE,
					new String[] { MessageResource.getMessage(
					DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE)
			}));
		}

		// Echo is turned off before the password prompt so the typed password is not shown. It is
		// turned back on only after the password line is read.
		try {

			// execute stty command, and wait until echo is off.
			Process stty = rt.exec(terminal);
			stty.getInputStream().close();
			stty.waitFor();
		} catch (Exception e) {

			// if fail to execute stty command, then throw exception.
			getMessageResource();
			throw new DirectoryServerException(MessageResource.getFormattedMessage(
					DirectoryServerException.JAVA_RUNTIME_EXEC,
					new String[] { MessageResource.getMessage(
					DirectoryServerException.JAVA_RUNTIME_EXEC)
			}));
		}

		// print password message.
		getMessageResource();
		System.out.print(MessageResource.getFormattedMessage(PASSWORD_MESSAGE,
			new String[] { MessageResource.getMessage(PASSWORD_MESSAGE)
		}));

		// get stream for standard input.
		input = new DataInputStream(System.in);
		String pass;

		try {

			// read password from standard input.
			pass = input.readLine();
		} catch (Exception e) {

			// if fail to read from standard input stream, then throw exception.
			getMessageResource();
			throw new DirectoryServerException(MessageResource.getFormattedMessage(
					DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE,
					new String[] { MessageResource.getMessage(
					DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE)
			}));
		}

		try {
			// Echo is restored on the same device that was found in the ps output.
			terminal = STTY_COMMAND + SPACE + STTY_COMMAND_F_OPTION + SPACE + ttyName + SPACE + ECHO_ON;

			// execute stty command.
			rt.exec(terminal).getInputStream().close();
		} catch (Exception e) {

			// if fail to execute stty command, then throw exception.
			getMessageResource();
			throw new DirectoryServerException(MessageResource.getFormattedMessage(
					DirectoryServerException.JAVA_RUNTIME_EXEC,
					new String[] { MessageResource.getMessage(
					DirectoryServerException.JAVA_RUNTIME_EXEC)
			}));
		}

		// print end of line message.
		System.out.println(EMPTY);

		// create return string array.
		String[] str = new String[NUMBER_OF_ARGUMENT_IN_AUTHENTICATION];

		// set return value.
		str[0] = user;
		// Either entry is null when standard input ends before a line is read, so callers must
		// check both for null and empty.
		str[1] = pass;

		// return result.
		return str;
	}

	/**
	 * Register.
	 *
	 */
	public boolean doRegistration(String owner, String password) throws Exception {
	
		// An empty owner is rejected here, but an empty password is accepted. Only main rejects an
		// empty password.
		if (null == owner || owner.length() == 0) {

			getMessageResource();
			throw new DirectoryServerException(MessageResource.getFormattedMessage(
				DirectoryServerException.OWNER_PARAMETER_NOT_FOUND,
				new String[] { MessageResource.getMessage(
				DirectoryServerException.OWNER_PARAMETER_NOT_FOUND)
			}));
		}
		
		if (null == password) {

			getMessageResource();
			throw new DirectoryServerException(MessageResource.getFormattedMessage(
				DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND,
				new String[] { MessageResource.getMessage(
				DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND)
			}));
		}

		// instantiate DirectoryServer on local VM.
		DirectoryServer server = new DirectoryServer();

		// The server receives the sealed form from getSealedPassword, never the password string
		// itself.
		SealedObject sealedPassword = getSealedPassword(password);
		
		try {
			// main ignores this result and reports only thrown exceptions.
			return server.register(owner, sealedPassword);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * print usage.
	 */
	public static void printUsage(String[] args) {
		getMessageResource();
			System.out.println(MessageResource.getFormattedMessage(REGISTER_USAGE_MESSAGE,
				new String[] { MessageResource.getMessage(REGISTER_USAGE_MESSAGE)
		}));
	}

	/**
	 *  main entry point of the register class.
	 */
	public static void main(String args[]) {

		// Exactly two arguments register directly. No arguments prompt interactively when the file
		// separator is '/'. Any other count prints usage.
		Register register;
		String[] parameters;

		// if number of argument is not two.
		if (args.length != 2) {

			register = new Register();

			// if number of argument is 0.
			if (args.length == 0) {

				// if file separator is not '/'.
				if (File.separatorChar != separator_char) {

					// print usage.
					printUsage(args);
				} else {
					// The interactive path uses ps, stty and /dev device names, and it is reached
					// only when the file separator is '/'.
					try {

						// obtain user name and password.
						parameters = doInteraction(COMMAND_NAME);

						// if user name is NULL.
						if (null == parameters[0] || parameters[0].length() == 0) {

							// error..
							getMessageResource();
							System.err.println(MessageResource.getFormattedMessage(
								DirectoryServerException.OWNER_PARAMETER_NOT_FOUND, new String[] { 
								MessageResource.getMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND)
							}));

							// bye.
							System.exit(ERROR_EXIT_CODE);
						}

						// if password is NULL.
						if (null == parameters[1] || parameters[1].length() == 0) {

							// error..
							getMessageResource();
							System.err.println(MessageResource.getFormattedMessage(
								DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND, new String[] { 
								MessageResource.getMessage(DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND)
							}));

							// bye.
							System.exit(ERROR_EXIT_CODE);
						}

						// register.
						register.doRegistration(parameters[0], parameters[1]);

					} catch (Exception e) {

						// print error message.
						System.err.println(e.getMessage());
								
						// bye.
						System.exit(ERROR_EXIT_CODE);
					}
				}
				// Reached after a successful interactive registration. Every interactive error
				// exits with ERROR_EXIT_CODE before this point.
				return;
			}
			
			// print usage.
			printUsage(args);
			return;
		}

		register = new Register();
		
		// if user name is NULL.
		if (null == args[0] || args[0].length() ==0) {

			// error..
			getMessageResource();
			System.err.println(MessageResource.getFormattedMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND,
				new String[] { MessageResource.getMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND)
			}));

			// bye.
			System.exit(ERROR_EXIT_CODE);
		}

		// if password is NULL.
		if (null == args[1] || args[1].length() ==0) {

			// error..
			getMessageResource();
			System.err.println(MessageResource.getFormattedMessage(DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND,
				new String[] { MessageResource.getMessage(DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND)
			}));

			// bye.
			System.exit(ERROR_EXIT_CODE);
		}

		try {

			// register.
			register.doRegistration(args[0], args[1]);
		} catch (Exception e) {

			// print error message.
			System.err.println(e.getMessage());

			// bye.
			System.exit(ERROR_EXIT_CODE);
		}
	}
}
