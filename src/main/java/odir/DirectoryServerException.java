/*
 * Carries the message of a failed odir operation. DirectoryServer.exception looks a constant up
 * through MessageResource.getMessage and passes the result to the constructor. getMessage()
 * therefore gives the Japanese text under a Japanese default locale and the constant itself
 * otherwise. The constants also serve as map keys. Changing an English text detaches it from its
 * odir_jpn entry and breaks the CommandsTest assertions that match the exact English output.
 */
package odir;

/**
 * Exception of the directory server and its commands. Each constant below is the English text of
 * a message and the key of its Japanese text in odir_jpn, so no value may hold "=".
 */
public class DirectoryServerException extends Exception {

	/**
	 * Texts of bad command parameters. The printed text is compared exactly, as in the Remove
	 * test, where a wrong password prints the password constant.
	 */
	public static final String OWNER_PARAMETER_EXCEPTION = "Owner parameter is illegal.";
	public static final String OWNER_PARAMETER_NOT_FOUND = "Owner parameter is not found.";
	public static final String PASSWORD_PARAMETER_EXCEPTION = "Password parameter is illegal.";
	public static final String PASSWORD_PARAMETER_NOT_FOUND = "Passowrd parameter is not found.";
	public static final String URI_PARAMETER_EXCEPTION = "URI parameter is illegal.";
	public static final String URI_PARAMETER_NOT_FOUND = "URI parameter is not found.";
	public static final String SOURCE_PARAMETER_NOT_FOUND = "Source file parameter is not found.";
	public static final String DESTINATION_PARAMETER_NOT_FOUND = "Destination file parameter is not found.";
	public static final String INPUT_PARAMETER_NOT_FOUND = "Input parameter is not found.";
	public static final String SESSION_KEY_PARAMETER_NOT_FOUND = "Session key parameter is not found.";
	public static final String ILLEGAL_COMMAND_NAME = "Illegal command name.";
	public static final String ILLEGAL_VALUE = "Illegal value.";
	public static final String ILLEGAL_FORMAT_OF_FILE_LIST = "File name is given in an illegal format.";
	public static final String INPUT_RETRY_LIMIT = "Input retry limit is exceeded.";
	public static final String TERMINAL_NAME_NOT_FOUND = "Terminal name is not found.";
	public static final String CANCEL_EXCEPTION = "Request was Cancelled.";
	public static final String BUSY_WAIT = "Request is in progress.";
	public static final String ENCRYPT_EXCEPTION = "Encryption failed.";
	/**
	 * DirectoryServer.getOwner throws this for any session key missing from the sessions file,
	 * including one already ended by logout. Every session-checked operation can report it.
	 */
	public static final String SESSION_TIMEOUT = "Session timed out.";
	public static final String USER_ENTRY_NOT_FOUND_EXCEPTION = "User entry is not found.";
	public static final String HOME_DIRECTORY_NOT_FOUND = "Home directory is not found.";
	/**
	 * register throws this for a user name already in the users file. The Get command prints the
	 * same text when it refuses an existing local file.
	 */
	public static final String ENTRY_ALREADY_EXIST = "Entry already exists.";
	/**
	 * list throws this for a missing entry, and get throws it when Files.readAllBytes fails.
	 */
	public static final String ERROR_FILE_NOT_FOUND = "File not found.";
	public static final String FILE_IS_DIRECTORY = "File is a directory.";
	public static final String NETWORK_ADDRESS_ERROR_EXCEPTION = "Network address is illegal.";
	public static final String SPLIT_NUMBER_PARAMETER_EXCEPTION = "Number of split transfers is illegal.";
	/**
	 * The three execute failures, in the order execute checks them: the class must be in the jar,
	 * a public method must take exactly as many Strings as there are arguments, and it must return
	 * String or byte[].
	 */
	public static final String CLASS_ERROR_EXCEPTION = "Class is not found.";
	public static final String METHOD_PARAMETER_EXCEPTION = "Method parameter is illegal.";
	public static final String NOT_SUPPORT_RETURN_TYPE_EXCEPTION = "Return type is not supported.";
	public static final String JAVA_RUNTIME_GET_RUNTIME = "Runtime.getRuntime failed.";
	public static final String JAVA_RUNTIME_EXEC = "Runtime.exec failed.";
	public static final String JAVA_CLASS_FOR_NAME = "Class.forName failed.";
	public static final String JAVA_URL_EXCEPTION = "URL could not be made.";
	public static final String JAVA_DATA_INPUT_STREAM = "DataInputStream could not be made.";
	public static final String JAVA_DATA_INPUT_STREAM_READ_LINE = "DataInputStream.readLine failed.";
	public static final String JAVA_OBJECT_INPUT_STREAM = "ObjectInputStream could not be made.";
	public static final String JAVA_OBJECT_INPUT_STREAM_READ_OBJECT = "ObjectInputStream.readObject failed.";
	public static final String JAVA_OBJECT_INPUT_STREAM_CLOSE = "ObjectInputStream.close failed.";
	public static final String JAVA_OBJECT_OUTPUT_STREAM = "ObjectOutputStream could not be made.";
	public static final String JAVA_OBJECT_OUTPUT_STREAM_WRITE_OBJECT = "ObjectOutputStream.writeObject failed.";
	public static final String JAVA_OBJECT_OUTPUT_STREAM_CLOSE = "ObjectOutputStream.close failed.";
	public static final String JAVA_FILE_INPUT_STREAM = "Source file is not found.";
	public static final String JAVA_FILE_INPUT_STREAM_READ = "FileInputStream.read failed.";
	public static final String JAVA_FILE_OUTPUT_STREAM = "Destination file could not be opened.";
	/**
	 * write throws this for any IOException of Files.write, for example a key whose parent
	 * directory does not exist.
	 */
	public static final String JAVA_FILE_OUTPUT_STREAM_WRITE = "FileOutputStream.write failed.";
	public static final String JAVA_FILE_OUTPUT_STREAM_CLOSE = "FileOutputStream.close failed.";

	/**
	 * The message is stored as passed, already in the locale's language, so getMessage() returns
	 * it without another lookup.
	 */
	public DirectoryServerException(String message) {
		super(message);
	}
}
