/*
 * Deletes a directory-server account from the command line, either from two arguments or, where
 * the file separator is '/', from prompted input. main picks the mode by argument count, and both
 * modes require a yes from doConfirm before doErase runs. doErase seals the password, logs in to
 * obtain a umid, erases that umid and logs out. Every message is built by looking up a key and
 * formatting that key with its own looked-up text as the single argument.
 */
package odir;

import java.io.DataInputStream;
import java.io.File;

import javax.crypto.SealedObject;

/**
 * This class is to erase a user on the directory server.
 *
 *
 */
public class Erase extends Command {

	/**
	 * Reported by main when doErase returns false, or in command-line mode when the confirmation
	 * is refused.
	 */
	public static final String ERASE_ERROR = "Erase Error";

	/**
	 * Only the starting value of the reply in doConfirm, replaced by the line that is read.
	 */
	public static final String FALSE_ERROR = "";

	public static final String ERASE_USAGE_MESSAGE
		= "odir.Erase user_name password";

	/**
	 * The owner and QUESTION_MARK are appended after formatting, so the prompt ends with the
	 * owner's name and a question mark.
	 */
	public static final String ERASE_CONFIRM_MESSAGE = "Do you want to delete ";
	public static final String QUESTION_MARK = "?";
	/**
	 * Compared with the upper-cased reply, so "y", "Ye" and "yes" all count as consent while
	 * "yess" does not.
	 */
	public static final String YES_STRING = "YES";
	public static final String YE_STRING = "YE";
	public static final String Y_STRING = "Y";
	public static final String COMMAND_NAME = "odir.Erase";

	/**
	 * main searches exception messages for this text to end interactive mode without printing
	 * anything.
	 */
	public static final String CANCEL_EXCEPTION = "Request was Cancelled.";

	/**
	 * Compared with File.separatorChar so that interactive mode runs only where the separator is
	 * '/'.
	 */
	public static final char separator_char = '/';

	/**
	 * Logs in as user with the sealed form of password, erases the account named by the returned
	 * umid, then logs out. user must be non-empty; password may be empty but not null. Returns what
	 * server.erase reports, and any failure propagates as an exception.
	 */
	public boolean doErase(
		String user, String password) 
		throws Exception
	{

		boolean ret = false;
		String umid = null;

		SealedObject sealedObject 
			=  null;

		if ( (user != null) && (user.length() != 0)) {
			// continue
		} else {
			throw new DirectoryServerException(
				getMessageResource().getFormattedMessage(
					DirectoryServerException.OWNER_PARAMETER_NOT_FOUND,
					new String [] {
					getMessageResource().
						getMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND)
				}					
			));
		}

		if (password != null) {
				//continue
		} else {
			throw new DirectoryServerException(
				getMessageResource().getFormattedMessage(
					DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND,
					new String [] {
					getMessageResource().
						getMessage(DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND)
				}					
			));
		}

		// Sealing happens before login, so a sealing failure ends the call before the server is
		// used.
		DirectoryServer server = new DirectoryServer();
		try {
			sealedObject  = getSealedPassword(password);
		} catch (Exception e1) {
			throw e1;
		}

		try {
			umid = server.login(user,sealedObject);
		} catch (Exception e2) {
			throw e2;
		}
		try {
			// If erase throws, the logout below is never reached; a false result still logs out
			// and is then returned.
			ret = server.erase(umid);
		} catch (Exception e3) {
			throw e3;
		}
		// Log out only after a successful erase
		try {
			server.logout(umid);
		} catch (Exception e4) {
			throw e4;
		}

		return ret;
	}

	/**
	 * Returns the array from Register.doInteraction unchanged once the owner at index 0 has been
	 * confirmed, so the caller gets either a confirmed pair or an exception. main reads index 0 as
	 * the user and index 1 as the password.
	 */
	public static String[] doInteraction(

		String command_name

	) throws Exception {

		if (command_name == null || command_name.length() == 0) {
			throw new DirectoryServerException(
				getMessageResource().getFormattedMessage(
					DirectoryServerException.ILLEGAL_COMMAND_NAME,
					new String [] {
					getMessageResource().
						getMessage(DirectoryServerException.ILLEGAL_COMMAND_NAME)
				}					
			));
		}

		String[] str = null;
		str = Register.doInteraction(command_name);
		// Only the owner is checked here; main checks the password at index 1.
		if (str[0] == null || str[0].length() == 0) {
			throw new DirectoryServerException(
				getMessageResource().getFormattedMessage(
					DirectoryServerException.OWNER_PARAMETER_NOT_FOUND,
					new String [] {
					getMessageResource().
						getMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND)
				}					
			));
		} else {
			if (!doConfirm(str[0])) {
				// A refusal becomes an exception carrying the cancel message key, and main's catch
				// tests that exception's message text.
				throw new DirectoryServerException(
					getMessageResource().getFormattedMessage(
						DirectoryServerException.CANCEL_EXCEPTION,
						new String [] {
						getMessageResource().
							getMessage(DirectoryServerException.CANCEL_EXCEPTION)
					}					
				));
			}
		}

		return str;
	}

	/**
	 * Prints the prompt, reads one line from standard input and returns true only for Y, YE or YES
	 * in any letter case.
	 */
	public static boolean doConfirm(
		String owner
	) throws Exception  {

		String ret = FALSE_ERROR;

		// Input Information

		System.out.print(
			getMessageResource().getFormattedMessage(
				ERASE_CONFIRM_MESSAGE,
				new String [] {
				getMessageResource().
					getMessage(ERASE_CONFIRM_MESSAGE)
			}) + owner + QUESTION_MARK);

		DataInputStream reader = new DataInputStream(System.in);

		try {
			// A read failure is replaced by a DirectoryServerException with the read-line key, and
			// the original exception is dropped.
			ret = reader.readLine();
		} catch (Exception e) {
			throw new DirectoryServerException(
				getMessageResource().getFormattedMessage(
					DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE,
					new String [] {
					getMessageResource().
						getMessage(DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE)
				}					
			));
		}

		// the end of input is no consent.
		if (ret == null) {
			return false;
		}
		// The match is exact after upper-casing, with no trimming, so a reply of " y" is refused.
		if ((YES_STRING.compareTo(ret.toUpperCase()) == 0) 
			|| (YE_STRING.compareTo(ret.toUpperCase()) == 0) 
			|| (Y_STRING.compareTo(ret.toUpperCase()) == 0)){
			return true;
		} else {
			return false;
		}
		
	}

	// Display a usage.
	public static void printUsage(String[] args){
		System.out.println(
			getMessageResource().getFormattedMessage(
				ERASE_USAGE_MESSAGE,
				new String [] {
				getMessageResource().
					getMessage(ERASE_USAGE_MESSAGE)
			}));
	}

	/**
	 * No arguments starts interactive mode, exactly two is command-line mode, and any other count
	 * prints usage. Failures print to standard error and exit with -1.
	 */
	public static void main(String[] args){


		String user = null;
		String password = null;
		String[] str = new String[2];

		Erase erase = new Erase();
		boolean ret = false;

		// Check the Usage

		switch (args.length){
		case 0: // Interaction Mode

			// On '/' every path in this block leaves the switch by break or System.exit, so the
			// printUsage below runs only on other separators.
			if (File.separatorChar == separator_char) { // for UNIX family
				try {
					str = erase.doInteraction(COMMAND_NAME);
					user = str[0];

					if ((user != null) && (user.length() != 0)) {
					//continue
					} else {
						System.err.println(
							getMessageResource().getFormattedMessage(
								DirectoryServerException.OWNER_PARAMETER_NOT_FOUND,
								new String [] {
								getMessageResource().
									getMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND)
						}					
							));
						System.exit(-1);
					}

					password = str[1];
					// Interactive mode refuses an empty password even though doErase would accept
					// one.
					if ((password != null) && (password.length() != 0)) {
						//continue
					} else {
						System.err.println(
							getMessageResource().getFormattedMessage(
								DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND,
								new String [] {
								getMessageResource().
									getMessage(DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND)
						}					
							));
						System.exit(-1);
					}
					ret = erase.doErase(user, password);
					if (ret) { //Successful
						break;
					} else {
						System.err.println(
							getMessageResource().getFormattedMessage(
								ERASE_ERROR,
								new String [] {
								getMessageResource().
									getMessage(ERASE_ERROR)
						}
							));
						System.exit(-1);
						break;
					}
				} catch (Exception e) {
					// A message that contains the cancel text ends main quietly; any other
					// exception prints its message and exits with -1.
					if (e.getMessage()
								.indexOf(CANCEL_EXCEPTION)
							>= 0) {
						break;
					} else {
						System.err.println(e.getMessage());
						System.exit(-1);
						break;
					}
				}
			}
			// for Non UNIX family
			printUsage(args);
			break;
		case 2: // command line Mode

			//Check the Usage

			user = args[0];
			// Command-line mode applies the same non-empty checks as interactive mode before
			// anything contacts the server.
			if ((user != null) && (user.length() != 0)) {
				//continue
			} else {
				System.err.println(
					getMessageResource().getFormattedMessage(
						DirectoryServerException.OWNER_PARAMETER_NOT_FOUND,
						new String [] {
						getMessageResource().
						getMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND)
					}					
					));
				System.exit(-1);
			}

			password = args[1];
			if ((password != null) && (password.length() != 0)) {
				//continue
			} else {
				System.err.println(
					getMessageResource().getFormattedMessage(
						DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND,
						new String [] {
						getMessageResource().
						getMessage(DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND)
					}					
				));
				System.exit(-1);
			}

			// The || short-circuits, so a refused confirmation never calls doErase.
			try {
				// A refusal or a failed erase here prints ERASE_ERROR and exits with -1, unlike
				// interactive mode, where a cancel exits quietly.
				if (!erase.doConfirm(args[0]) || !erase.doErase(args[0], args[1])) {
					System.err.println(
						getMessageResource().getFormattedMessage(
							ERASE_ERROR,
							new String [] {
							getMessageResource().
							getMessage(ERASE_ERROR)
						}
					));
					System.exit(-1);
					break;
				}
				break;
			} catch (Exception e) {
				System.err.println(e.getMessage());
				System.exit(-1);
				break;
			}
		// Reached for one argument or for three or more.
		default: // exception command line
			printUsage(args);
			break;
		}
	}
}
