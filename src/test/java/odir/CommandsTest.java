/*
 * Tests the odir commands end to end by starting each one in a child JVM with the same class path.
 * Every child gets the same temporary store through odir.root, so users, sessions and entries
 * persist from one run to the next. start launches a process and drains its merged output on a
 * thread. run, ok and fails wait for it and check the exit code. Most assertions compare the
 * printed text exactly, and some look straight into the store's entries folder.
 */
package odir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each command as a user would, in its own JVM, on a store in a temporary folder.
 */
public class CommandsTest {

	/**
	 * The tests take transfer pieces to be this many bytes. The resume checks build files of whole
	 * pieces, or whole pieces plus one byte, from it.
	 */
	static final int PIECE = 4096000;

	/**
	 * A fresh folder for each test holds the store, the local files the commands read and write,
	 * and the ps script.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set before each test and passed to every child as -Dodir.root, so separate runs share one
	 * store.
	 */
	File store;

	/**
	 * Exit code and output of one finished command, with standard error merged into out.
	 */
	static class Run {
		int exit;
		String out;
	}

	/** runs odir.arguments[0] with the rest as its arguments, input on standard input */
	Run run(String input, String... arguments) throws Exception {
		return start(input, arguments).waitFor();
	}

	/**
	 * A running command whose reader thread copies its output into out. Use waitFor before reading
	 * out, or the output may be incomplete.
	 */
	class Started {
		Process process;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Thread reader;

		/**
		 * Joining the reader after the exit ensures out holds everything the process printed
		 * before its decoded text is taken.
		 */
		Run waitFor() throws Exception {
			Run run = new Run();
			run.exit = process.waitFor();
			reader.join();
			run.out = out.toString("UTF-8");
			return run;
		}
	}

	/**
	 * Defaults come first: UTF-8 output, which waitFor decodes, and English messages. A leading -D
	 * argument is added after them, so -Duser.language=ja replaces en.
	 */
	Started start(String input, String... arguments) throws Exception {
		ArrayList<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dodir.root=" + store, "-Dfile.encoding=UTF-8", "-Duser.language=en"));
		if (arguments[0].startsWith("-D")) {
			command.add(arguments[0]);
			arguments = Arrays.copyOfRange(arguments, 1, arguments.length);
		}
		// For example, "Login" runs odir.Login.
		command.add("odir." + arguments[0]);
		command.addAll(Arrays.asList(arguments).subList(1, arguments.length));
		final Started started = new Started();
		// The working folder is the temporary root, so arguments like ./a.txt name files made by
		// local. Merging stderr puts error messages into out.
		ProcessBuilder builder = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true);
		// Putting the temporary folder first lets the ps written by processList be found before
		// the system one.
		builder.environment().put("PATH", folder.getRoot() + File.pathSeparator + System.getenv("PATH"));
		started.process = builder.start();
		// The input is written and standard input closed at once, so a prompting command reads
		// exactly these lines and then sees end of input instead of waiting.
		started.process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		started.process.getOutputStream().close();
		// Draining the output on a thread keeps a command that prints a lot from blocking on a
		// full pipe. Read errors are ignored and end the copy.
		started.reader = new Thread(() -> {
			try {
				started.process.getInputStream().transferTo(started.out);
			} catch (Exception e) {
			}
		});
		started.reader.start();
		return started;
	}

	Run ok(String... arguments) throws Exception {
		Run run = run("", arguments);
		assertEquals(run.out, 0, run.exit);
		return run;
	}

	/**
	 * Failure is taken to be exit code 255. The output becomes the assertion message so a mismatch
	 * shows what the command said.
	 */
	Run fails(String input, String... arguments) throws Exception {
		Run run = run(input, arguments);
		assertEquals(run.out, 255, run.exit);
		return run;
	}

	File local(String name, byte[] data) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), data);
		return file;
	}

	/** a ps in the working folder, first on PATH, that prints line as the prompting process */
	void processList(String line) throws Exception {
		// The script ignores its arguments and prints the one given line, for example "1 tty java
		// odir.Execute".
		local("ps", ("#!/bin/sh\necho '" + line + "'\n").getBytes()).setExecutable(true);
	}

	/**
	 * Where DirectoryServer keeps the entry of a key path, so tests can inspect or plant entry
	 * contents directly.
	 */
	File entry(String path) {
		return new File(store, "entries/" + path);
	}

	/**
	 * Every test starts from an empty store holding the single user alice with password secret.
	 */
	@Before
	public void registerAlice() throws Exception {
		store = folder.newFolder("store");
		ok("Register", "alice", "secret");
	}

	@Test
	public void registerRefusesAnExistingUser() throws Exception {
		ok("Register", "bob", "pw");
		assertTrue(fails("", "Register", "bob", "pw").out.contains("Entry already exists."));
		processList("1 pts/0 java odir.Register");
		// With no arguments Register prompts. With this process line its whole output is the
		// prompt followed by the terminal message.
		assertEquals("login :Terminal name is not found.\n", fails("carol\npw\n", "Register").out);
	}

	@Test
	public void loginPrintsASessionKeyAndRefusesAWrongPassword() throws Exception {
		// The key follows the prefix and two spaces and has the 36-character form of the UUID that
		// login makes.
		assertTrue(ok("Login", "alice", "secret").out.matches("Session key :  [-0-9a-f]{36}\\s*"));
		// A wrong password and an unknown user give the same output.
		assertEquals("Login error", fails("", "Login", "alice", "wrong").out.trim());
		assertEquals("Login error", fails("", "Login", "nobody", "secret").out.trim());
	}

	@Test
	public void logoutEndsTheSessionOnce() throws Exception {
		// The key is cut out of the Login output. The second Logout fails because logout removed
		// the session.
		String key = ok("Login", "alice", "secret").out.trim().substring("Session key :  ".length());
		ok("Logout", key);
		assertEquals("Logout error", fails("", "Logout", key).out.trim());
	}

	@Test
	public void directoryIsListedByUser() throws Exception {
		ok("Directory", "docs", "alice", "secret");
		ok("Register", "bob", "pw");
		// Only the path of a full URI counts: host and port are ignored, and the trailing slash is
		// dropped.
		ok("Directory", "odir://localhost:2001/other/", "bob", "pw");
		assertTrue(entry("docs").isDirectory());
		// User lists only alice's directory. bob's /other is absent because the owners file maps
		// each path to its maker.
		assertEquals("Entry\n/docs\n", ok("User", "alice", "secret").out);
		// Making an existing directory fails because mkdirs returns false.
		assertEquals("Directory Error\n", fails("", "Directory", "docs", "alice", "secret").out);
		processList("1 tty java odir.Directory");
		assertTrue(fails("new\nalice\nwrong\n", "Directory").out.endsWith("Password parameter is illegal.\n"));
	}

	@Test
	public void putStoresUnderADirectoryOrAFullKey() throws Exception {
		ok("Directory", "docs", "alice", "secret");
		local("a.txt", "alpha".getBytes());
		local("b.txt", "beta".getBytes());
		// A directory key stores the file under its local name. A full key names the entry itself.
		ok("Put", "alice", "secret", "./a.txt", "docs");
		ok("Put", "alice", "secret", "./b.txt", "odir://localhost:2001/docs/b.txt");
		assertEquals("alpha", new String(Files.readAllBytes(entry("docs/a.txt").toPath())));
		assertEquals("beta", new String(Files.readAllBytes(entry("docs/b.txt").toPath())));
		// The parent directory missing does not exist, so Files.write fails. Only the text is
		// checked here, not the exit code.
		assertTrue(run("", "Put", "alice", "secret", "./a.txt", "missing/a.txt").out
				.contains("FileOutputStream.write failed."));
	}

	@Test
	public void listShowsNamesOrASizeAndRefusesAMissingEntry() throws Exception {
		ok("Directory", "docs", "alice", "secret");
		local("a.txt", "alpha".getBytes());
		ok("Put", "alice", "secret", "./a.txt", "docs/b.txt");
		ok("Put", "alice", "secret", "./a.txt", "docs");
		// Names come sorted. A file shows its byte count: "alpha" is 5 bytes.
		assertEquals("a.txt\nb.txt\n", ok("List", "docs", "alice", "secret").out);
		assertEquals("a.txt size 5\n", ok("List", "docs/a.txt", "alice", "secret").out);
		assertEquals("File not found.\n", fails("", "List", "docs/c.txt", "alice", "secret").out);
	}

	@Test
	public void getCopiesAFileAndRefusesAnExistingLocalFile() throws Exception {
		local("a.txt", "alpha".getBytes());
		ok("Put", "alice", "secret", "./a.txt", "a.txt");
		ok("Get", "alice", "secret", "a.txt", "./copy.txt");
		assertEquals("alpha", new String(Files.readAllBytes(new File(folder.getRoot(), "copy.txt").toPath())));
		// Get refuses to overwrite an existing local file.
		assertEquals("Entry already exists.\n", fails("", "Get", "alice", "secret", "a.txt", "./copy.txt").out);
	}

	/**
	 * The fixed seed gives the same 10,000,000 bytes on each call: 2 whole pieces of 4,096,000
	 * plus 1,808,000 bytes.
	 */
	byte[] largeFile() {
		byte[] data = new byte[10000000];
		new Random(1).nextBytes(data);
		return data;
	}

	@Test
	public void largeFilesGoInPiecesAndResumeOnEitherSide() throws Exception {
		byte[] data = largeFile();
		local("big.bin", data);
		ok("Put", "alice", "secret", "./big.bin", "big.bin");
		assertArrayEquals(data, Files.readAllBytes(entry("big.bin").toPath()));
		ok("Get", "alice", "secret", "big.bin", "./copy.bin");
		assertArrayEquals(data, Files.readAllBytes(new File(folder.getRoot(), "copy.bin").toPath()));

		// a whole piece already there is kept, a partial one is sent again
		byte[] marked = Arrays.copyOf(data, 2 * PIECE);
		// marked is the first two pieces with byte 0 changed. It is planted on both sides, so the
		// expected result keeps that byte only if the whole pieces are reused.
		marked[0]++;
		Files.write(entry("big.bin").toPath(), marked);
		local("copy.bin", marked);
		ok("Put", "alice", "secret", "./big.bin", "big.bin");
		ok("Get", "alice", "secret", "big.bin", "./copy.bin");
		data[0]++;
		assertArrayEquals(data, Files.readAllBytes(entry("big.bin").toPath()));
		assertArrayEquals(data, Files.readAllBytes(new File(folder.getRoot(), "copy.bin").toPath()));
		// With the entry cut to PIECE+1 bytes, the assertion below expects the original first
		// byte, so this Put writes the first piece again as well.
		Files.write(entry("big.bin").toPath(), Arrays.copyOf(marked, PIECE + 1));
		ok("Put", "alice", "secret", "./big.bin", "big.bin");
		data[0]--;
		assertArrayEquals(data, Files.readAllBytes(entry("big.bin").toPath()));

		// whole pieces beyond a smaller source are no part of it
		local("small.bin", Arrays.copyOf(data, PIECE + 1));
		// The entry is longer than small.bin. After the Put it must equal small.bin exactly, in
		// both length and first byte.
		Files.write(entry("big.bin").toPath(), marked);
		ok("Put", "alice", "secret", "./small.bin", "big.bin");
		assertArrayEquals(Arrays.copyOf(data, PIECE + 1), Files.readAllBytes(entry("big.bin").toPath()));
	}

	@Test
	public void exclusiveStatusHeldElsewhereAsksFirst() throws Exception {
		local("big.bin", largeFile());
		// The test's own server opens the same store. The property also stays set for the rest of
		// this JVM.
		System.setProperty("odir.root", store.getPath());
		DirectoryServer server = new DirectoryServer();
		String session = server.login("alice", Command.getSealedPassword("secret"));
		// The path /big.bin must match the one the Put command locks for "big.bin", so the child
		// sees the status as held.
		assertTrue(server.executeOn(new URI("odir://localhost/big.bin"), session));
		// Answering no leaves exit code 0 and creates no entry.
		Run run = run("no\n", "Put", "alice", "secret", "./big.bin", "big.bin");
		assertEquals(0, run.exit);
		assertTrue(run.out.contains("System held the exclusive status."));
		assertFalse(entry("big.bin").exists());
	}

	/** sends SIGHUP to a transfer that holds the exclusive status, then runs one again */
	void interruptAndRunAgain(Started started, String... arguments) throws Exception {
		// The interrupted run must exit with 255. The next run must succeed without seeing the
		// status as held, which shows the signal released it.
		new ProcessBuilder("kill", "-HUP", String.valueOf(started.process.pid())).start().waitFor();
		Run interrupted = started.waitFor();
		assertEquals(interrupted.out, 255, interrupted.exit);
		Run again = run("", arguments);
		assertEquals(again.out, 0, again.exit);
		assertFalse(again.out.contains("System held"));
	}

	@Test(timeout = 60000)
	public void interruptedTransfersReleaseTheExclusiveStatus() throws Exception {
		// 20,000,000 bytes is about 4.9 pieces, so the transfer is still running after the first
		// piece. The test timeout bounds the wait loops.
		byte[] data = new byte[20000000];
		new Random(2).nextBytes(data);
		local("big.bin", data);
		String[] put = { "Put", "alice", "secret", "./big.bin", "big.bin" };
		Started started = start("", put);
		// Waits until at least one piece has reached the entry, or the process has ended.
		while (entry("big.bin").length() < PIECE && started.process.isAlive()) {
			Thread.sleep(5);
		}
		interruptAndRunAgain(started, put);
		assertArrayEquals(data, Files.readAllBytes(entry("big.bin").toPath()));

		// Get writes into a pipe, so that it waits with its second piece until the signal
		File pipe = new File(folder.getRoot(), "pipe.bin");
		new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
		started = start("", "Get", "alice", "secret", "big.bin", "./pipe.bin");
		try (DataInputStream input = new DataInputStream(new FileInputStream(pipe))) {
			// Exactly one piece is read and the pipe stays open during the signal, so Get is
			// blocked in a write rather than failing on a closed pipe.
			input.readFully(new byte[PIECE]);
			interruptAndRunAgain(started, "Get", "alice", "secret", "big.bin", "./copy.bin");
		}
		assertArrayEquals(data, Files.readAllBytes(new File(folder.getRoot(), "copy.bin").toPath()));
	}

	@Test
	public void removeTakesOneKeyOrAWildcardInItsDirectory() throws Exception {
		ok("Directory", "docs", "alice", "secret");
		local("a.txt", "alpha".getBytes());
		for (String key : new String[] { "docs/a.txt", "docs/report.txt", "docs/rep2.txt", "docs/memo.txt",
				"report.txt", "b1.txt", "b2.txt" }) {
			ok("Put", "alice", "secret", "./a.txt", key);
		}
		ok("Remove", "docs/a.txt", "alice", "secret");
		// rep.* takes report.txt and rep2.txt but leaves memo.txt.
		ok("Remove", "docs/rep.*", "alice", "secret");
		assertEquals("memo.txt\n", ok("List", "docs", "alice", "secret").out);
		// /b* takes b1.txt and b2.txt at the top level only, leaving docs and report.txt.
		ok("Remove", "/b*", "alice", "secret");
		assertEquals("docs\nreport.txt\n", ok("List", "/", "alice", "secret").out);
		assertEquals("Remove error.\n", fails("", "Remove", "docs/a.txt", "alice", "secret").out);
		assertEquals("Password parameter is illegal.\n", fails("", "Remove", "docs/m*", "alice", "wrong").out);
		// Without owner and password the command prints its usage, exits 0 and removes nothing, as
		// the next line confirms.
		assertEquals("odir.Remove owner password odir://host:port/file|file ...\n", ok("Remove", "docs/memo.txt").out);
		assertEquals("memo.txt\n", ok("List", "docs", "alice", "secret").out);
	}

	@Test
	public void deleteRefusesANonEmptyDirectory() throws Exception {
		ok("Directory", "docs", "alice", "secret");
		ok("Directory", "full", "alice", "secret");
		local("a.txt", "alpha".getBytes());
		ok("Put", "alice", "secret", "./a.txt", "full");
		ok("Delete", "docs", "alice", "secret");
		// Delete refuses both a directory that is not empty and a plain file, since it removes
		// only entries that are directories.
		assertEquals("Delete error.\n", fails("", "Delete", "full", "alice", "secret").out);
		assertEquals("Delete error.\n", fails("", "Delete", "full/a.txt", "alice", "secret").out);
		assertFalse(entry("docs").exists());
		// The owners entry of the deleted docs is gone, so only /full remains.
		assertEquals("Entry\n/full\n", ok("User", "alice", "secret").out);
	}

	@Test
	public void executeCallsAMethodFromAStoredJar() throws Exception {
		File source = local("Greeter.java", ("public class Greeter {\n"
				+ "  public String greet(String a, String b) { return a + \" meets \" + b; }\n"
				+ "  public String hello(String a) { return \"Hello \" + a; }\n"
				+ "  public static byte[] raw() { return \"raw\".getBytes(); }\n"
				+ "  public int number() { return 1; }\n}\n").getBytes());
		// Needs a JDK, since the system compiler must exist. Greeter.class lands beside the source
		// in the working folder.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(folder.getRoot(), "greet.jar")))) {
			// The class sits at the jar root so its binary name is Greeter.
			jar.putNextEntry(new ZipEntry("Greeter.class"));
			jar.write(Files.readAllBytes(new File(folder.getRoot(), "Greeter.class").toPath()));
		}
		ok("Directory", "lib", "alice", "secret");
		ok("Put", "alice", "secret", "./greet.jar", "lib");
		assertEquals("Ann meets Bo\n", ok("Execute", "alice", "secret", "lib/greet.jar", "Greeter", "greet", "Ann", "Bo").out);
		assertEquals("Hello Ann\n", ok("Execute", "alice", "secret", "lib/greet.jar", "Greeter", "hello", "Ann").out);
		processList("1 tty java odir.Execute");
		// Prompted input gives owner, password, key, then the count 3 of the lines that follow:
		// class, method and argument.
		assertTrue(run("alice\nsecret\nlib/greet.jar\n3\nGreeter\nhello\nAnn\n", "Execute").out.endsWith("Hello Ann\n"));
		assertEquals("raw\n", ok("Execute", "alice", "secret", "lib/greet.jar", "Greeter", "raw").out);
		assertEquals("Class is not found.\n", fails("", "Execute", "alice", "secret", "lib/greet.jar", "Nobody", "hello", "Ann").out);
		// hello with no arguments finds no public method taking zero Strings.
		assertEquals("Method parameter is illegal.\n", fails("", "Execute", "alice", "secret", "lib/greet.jar", "Greeter", "hello").out);
		// number returns int, which execute rejects after finding the method.
		assertEquals("Return type is not supported.\n", fails("", "Execute", "alice", "secret", "lib/greet.jar", "Greeter", "number").out);
	}

	@Test
	public void eraseAsksAndRemovesTheUser() throws Exception {
		// Answering n keeps the user, as the following Login shows.
		assertTrue(fails("n\n", "Erase", "alice", "secret").out.contains("Erase Error"));
		ok("Login", "alice", "secret");
		assertEquals(0, run("y\n", "Erase", "alice", "secret").exit);
		assertEquals("Login error", fails("", "Login", "alice", "secret").out.trim());
		// Erasing removed alice from the users file, so the name can be registered again.
		ok("Register", "alice", "other");
	}

	@Test
	public void messagesAreJapaneseUnderAJapaneseLocale() throws Exception {
		String japanese = "-Duser.language=ja";
		// The -D argument comes after the English default in start, so the texts come from
		// odir_jpn through MessageResource.
		assertEquals("使用方法 java -classpath ./ odir.Login ユーザ パスワード\n", ok(japanese, "Login", "alice").out);
		assertEquals("ログイン処理で異常が発生しました。\n", fails("", japanese, "Login", "alice", "wrong").out);
		assertTrue(ok(japanese, "Login", "alice", "secret").out.startsWith("セッションキー： "));
		assertEquals("ファイルが既に存在しています。\n", fails("", japanese, "Register", "alice", "secret").out);
	}
}
