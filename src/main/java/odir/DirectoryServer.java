package odir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.SealedObject;

/**
 * Key-addressed directory server. It runs in the command's JVM and keeps its whole state in the
 * store folder named by the system property odir.root (default: .odir in the user's home), so
 * that separate runs share users, sessions, owners and exclusive status. The path of a key names
 * its entry in the folder ENTRIES_FOLDER of the store.
 */
public class DirectoryServer {

	/** system property naming the store folder */
	public static final String ROOT_PROPERTY = "odir.root";

	/** store folder under the user's home when ROOT_PROPERTY is not set */
	public static final String DEFAULT_ROOT = ".odir";

	/** folder of the store that holds the entries alone */
	public static final String ENTRIES_FOLDER = "entries";

	/** user name to password digest */
	public static final String USERS_FILE = "users.properties";

	/** session key to user name */
	public static final String SESSIONS_FILE = "sessions.properties";

	/** directory path to the user who made it */
	public static final String OWNERS_FILE = "owners.properties";

	/** path to the session that holds its exclusive status */
	public static final String LOCKS_FILE = "locks.properties";

	/** digest algorithm of stored passwords */
	public static final String DIGEST_ALGORITHM = "SHA-256";

	/** line separator of lists */
	public static final String RETURN_STRING = "\n";

	/** text between a file's name and its size in a list */
	public static final String SIZE_TEXT = " size ";

	/** separator of the lines of an execute input */
	public static final String INPUT_LINE_SEPARATOR = "\r?\n";

	File root;
	File entries;

	public DirectoryServer() {
		root = new File(System.getProperty(ROOT_PROPERTY,
				System.getProperty("user.home") + File.separator + DEFAULT_ROOT));
		entries = new File(root, ENTRIES_FOLDER);
		entries.mkdirs();
	}

	/** a DirectoryServerException with the message of key */
	static DirectoryServerException exception(String key) {
		Command.getMessageResource();
		return new DirectoryServerException(MessageResource.getFormattedMessage(key,
				new String[] { MessageResource.getMessage(key) }));
	}

	Properties load(String name) throws IOException {
		Properties properties = new Properties();
		File file = new File(root, name);
		if (file.exists()) {
			try (FileInputStream input = new FileInputStream(file)) {
				properties.load(input);
			}
		}
		return properties;
	}

	/** sets key to value in the store file name, or removes it when value is null */
	void update(String name, String key, String value) throws IOException {
		Properties properties = load(name);
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
		try (FileOutputStream output = new FileOutputStream(new File(root, name))) {
			properties.store(output, null);
		}
	}

	/** the user of session; an unknown session throws SESSION_TIMEOUT */
	String getOwner(String session) throws Exception {
		String owner = load(SESSIONS_FILE).getProperty(session);
		if (owner == null) {
			throw exception(DirectoryServerException.SESSION_TIMEOUT);
		}
		return owner;
	}

	/** the path of key, without repeated or trailing separators */
	static String getPath(URI key) {
		return new File(key.getPath()).getPath();
	}

	File getEntry(URI key) {
		return new File(entries, getPath(key));
	}

	static String getDigest(SealedObject password) throws Exception {
		String text = (String) password.getObject(Command.getSecretKey());
		return Base64.getEncoder().encodeToString(
				MessageDigest.getInstance(DIGEST_ALGORITHM).digest(text.getBytes("UTF-8")));
	}

	public boolean register(String owner, SealedObject password) throws Exception {
		if (load(USERS_FILE).getProperty(owner) != null) {
			throw exception(DirectoryServerException.ENTRY_ALREADY_EXIST);
		}
		update(USERS_FILE, owner, getDigest(password));
		return true;
	}

	public String login(String owner, SealedObject password) throws Exception {
		String digest = load(USERS_FILE).getProperty(owner);
		if (digest == null) {
			throw exception(DirectoryServerException.USER_ENTRY_NOT_FOUND_EXCEPTION);
		}
		if (!digest.equals(getDigest(password))) {
			throw exception(DirectoryServerException.PASSWORD_PARAMETER_EXCEPTION);
		}
		String session = UUID.randomUUID().toString();
		update(SESSIONS_FILE, session, owner);
		return session;
	}

	public void logout(String session) throws Exception {
		getOwner(session);
		update(SESSIONS_FILE, session, null);
	}

	/** removes the user of session; the session stays valid until logout */
	public boolean erase(String session) throws Exception {
		update(USERS_FILE, getOwner(session), null);
		return true;
	}

	/** the directories that the user of session made, one a line */
	public String user(String session) throws Exception {
		String owner = getOwner(session);
		Properties owners = load(OWNERS_FILE);
		ArrayList<String> paths = new ArrayList<String>();
		for (String path : new TreeSet<String>(owners.stringPropertyNames())) {
			if (owner.equals(owners.getProperty(path))) {
				paths.add(path);
			}
		}
		return String.join(RETURN_STRING, paths);
	}

	public boolean directory(URI key, String session) throws Exception {
		String owner = getOwner(session);
		if (!getEntry(key).mkdirs()) {
			return false;
		}
		update(OWNERS_FILE, getPath(key), owner);
		return true;
	}

	/** deletes an empty directory; false for a file or a directory that is not empty */
	public boolean delete(URI key, String session) throws Exception {
		return isDirectory(key, session) && remove(key, session);
	}

	public boolean remove(URI key, String session) throws Exception {
		getOwner(session);
		if (!getEntry(key).delete()) {
			return false;
		}
		update(OWNERS_FILE, getPath(key), null);
		return true;
	}

	/** a directory's entry names, one a line, or a file's line "NAME size BYTES" */
	public String list(URI key, String session) throws Exception {
		getOwner(session);
		File entry = getEntry(key);
		if (!entry.exists()) {
			throw exception(DirectoryServerException.ERROR_FILE_NOT_FOUND);
		}
		if (!entry.isDirectory()) {
			return entry.getName() + SIZE_TEXT + entry.length();
		}
		String[] names = entry.list();
		Arrays.sort(names);
		return String.join(RETURN_STRING, names);
	}

	public boolean isDirectory(URI key, String session) throws Exception {
		getOwner(session);
		return getEntry(key).isDirectory();
	}

	public void put(URI key, byte[] data, String session) throws Exception {
		write(key, data, session);
	}

	public void append(URI key, byte[] data, String session) throws Exception {
		write(key, data, session, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	void write(URI key, byte[] data, String session, OpenOption... options) throws Exception {
		getOwner(session);
		try {
			Files.write(getEntry(key).toPath(), data, options);
		} catch (IOException e) {
			throw exception(DirectoryServerException.JAVA_FILE_OUTPUT_STREAM_WRITE);
		}
	}

	public byte[] get(URI key, String session) throws Exception {
		getOwner(session);
		try {
			return Files.readAllBytes(getEntry(key).toPath());
		} catch (IOException e) {
			throw exception(DirectoryServerException.ERROR_FILE_NOT_FOUND);
		}
	}

	/** size bytes of the file from position */
	public byte[] cut(URI key, String session, long position, int size) throws Exception {
		getOwner(session);
		try (RandomAccessFile file = new RandomAccessFile(getEntry(key), "r")) {
			byte[] data = new byte[size];
			file.seek(position);
			file.readFully(data);
			return data;
		} catch (IOException e) {
			throw exception(DirectoryServerException.JAVA_FILE_INPUT_STREAM_READ);
		}
	}

	/** takes the exclusive status of key: false while it is held, until executeOff */
	public boolean executeOn(URI key, String session) throws Exception {
		getOwner(session);
		if (load(LOCKS_FILE).getProperty(getPath(key)) != null) {
			return false;
		}
		update(LOCKS_FILE, getPath(key), session);
		return true;
	}

	public void executeOff(URI key, String session) throws Exception {
		getOwner(session);
		update(LOCKS_FILE, getPath(key), null);
	}

	/**
	 * Runs a method of a class from the jar at key. input holds the lines class name, method
	 * name, count N, then N arguments; the public method of that name taking N Strings is called,
	 * static or on a new instance, and its String or byte[] result is returned as bytes.
	 */
	public byte[] execute(URI key, byte[] input, String session) throws Exception {
		getOwner(session);
		String[] lines = new String(input).split(INPUT_LINE_SEPARATOR, -1);
		String[] arguments = Arrays.copyOfRange(lines, 3, 3 + Integer.parseInt(lines[2]));
		Class<?>[] types = new Class<?>[arguments.length];
		Arrays.fill(types, String.class);
		try (URLClassLoader loader = new URLClassLoader(new URL[] { getEntry(key).toURI().toURL() })) {
			Class<?> target;
			Method method;
			try {
				target = loader.loadClass(lines[0]);
			} catch (ClassNotFoundException e) {
				throw exception(DirectoryServerException.CLASS_ERROR_EXCEPTION);
			}
			try {
				method = target.getMethod(lines[1], types);
			} catch (NoSuchMethodException e) {
				throw exception(DirectoryServerException.METHOD_PARAMETER_EXCEPTION);
			}
			if (method.getReturnType() != String.class && method.getReturnType() != byte[].class) {
				throw exception(DirectoryServerException.NOT_SUPPORT_RETURN_TYPE_EXCEPTION);
			}
			Object instance = Modifier.isStatic(method.getModifiers())
					? null : target.getDeclaredConstructor().newInstance();
			Object result = method.invoke(instance, (Object[]) arguments);
			return (result instanceof String) ? ((String) result).getBytes() : (byte[]) result;
		}
	}
}
