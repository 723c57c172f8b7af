package odir;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Message table of the odir commands. A key is the English text of a message; under a Japanese
 * default locale its text comes from odir_jpn, otherwise the key itself is the text.
 */
public class MessageResource {

	/** language of the Japanese locale */
	public static final String JAPANESE_LANGUAGE = "ja";

	/** separator of key and text in an odir_jpn entry */
	public static final String MESSAGE_LIST_SEPARATOR = "=";

	/** texts by key, filled by the first instance */
	static Map<String, String> messages = new HashMap<String, String>();

	/**
	 * Loads odir_jpn when the default locale is Japanese. Each entry is split at its first "=".
	 */
	MessageResource() {
		if (JAPANESE_LANGUAGE.equals(Locale.getDefault().getLanguage())) {
			for (String entry : new odir_jpn().jpn) {
				int separator = entry.indexOf(MESSAGE_LIST_SEPARATOR);
				messages.put(entry.substring(0, separator), entry.substring(separator + 1));
			}
		}
	}

	/**
	 * The text for key, or key itself when the table has none.
	 */
	public static String getMessage(String key) {
		String message = messages.get(key);
		return (message == null) ? key : message;
	}

	/**
	 * The arguments joined in order; key names the message they were made for.
	 */
	public static String getFormattedMessage(String key, String[] arguments) {
		return String.join("", arguments);
	}
}
