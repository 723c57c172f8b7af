package odir;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

/**
 * Base class of the odir commands: the message table and the sealing of passwords.
 */
public class Command {

	/** cipher algorithm of sealed passwords */
	public static final String CIPHER_ALGORITHM = "AES";

	/** message table, loaded by the first getMessageResource */
	static MessageResource message_resource = null;

	/** key of sealed passwords, made once per JVM; DirectoryServer opens them with it */
	static SecretKey secret_key = null;

	/**
	 * Loads the message table once and returns it.
	 */
	public static synchronized MessageResource getMessageResource() {
		if (message_resource == null) {
			message_resource = new MessageResource();
		}
		return message_resource;
	}

	/**
	 * The key of sealed passwords, made on first use.
	 */
	static synchronized SecretKey getSecretKey() throws Exception {
		if (secret_key == null) {
			secret_key = KeyGenerator.getInstance(CIPHER_ALGORITHM).generateKey();
		}
		return secret_key;
	}

	/**
	 * Seals password, so that only DirectoryServer in this JVM can open it.
	 */
	public static SealedObject getSealedPassword(String password) throws Exception {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
			return new SealedObject(password, cipher);
		} catch (Exception e) {
			throw DirectoryServer.exception(DirectoryServerException.ENCRYPT_EXCEPTION);
		}
	}
}
