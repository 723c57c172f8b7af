/*
 * Shared helpers for the directory commands. getKey turns a path or address into an odir URI,
 * getFileEntry and expandKey split and join paths, and getYesNo reads a yes or no answer from
 * standard input, alongside the constants that the helpers and commands use.
 */
package odir;

import java.io.DataInputStream;
import java.io.File;
import java.net.URI;

public class DirectoryBase extends Command
{
  public static final String SCHEME_SEPARATOR = ":";

  public static final String LOCAL_HOST_STRING = "localhost";

  public static final String SCHEME_STRING = "odir";

  /**
   * Exit status used by the commands; on POSIX systems, System.exit(-1) appears to the shell as
   * 255.
   */
  public static final int ERROR_EXIT_CODE = -1;

  public static final String DEFAULT_PORT = "2001";
  /**
   * The same port as DEFAULT_PORT in numeric form; getKey(path, host) puts it in every URI it
   * builds.
   */
  public static final int default_port = 2001;

  public final static String yes_string = "yes";

  public final static String ye_string = "ye";

  public final static String y_string = "y";

  public final static String no_string = "no";

  public final static String n_string = "n";

  /**
   * Not final, so a change affects every later getYesNo loop.
   */
  public static int RETRY_LIMIT = 5;


  public URI getKey (String address)
  {
    int separator = address.indexOf(SCHEME_SEPARATOR);

    try {
      URI uri;
      
      if (separator > 0)
        uri = new URI(address);
      else {
	if (address.charAt(0) != File.separatorChar)
	  uri = new URI(SCHEME_STRING,LOCAL_HOST_STRING,
		      File.separator + address,null);
	else
	  uri = new URI(SCHEME_STRING,LOCAL_HOST_STRING,
		      address,null);
      }

      return uri;
    }
    catch(Exception e) {
      return null;
    }
  }

  public URI getKey (String path,
                     String host)
  {
    try {
      URI uri = new URI(SCHEME_STRING,
		      null,
		      host,
                                      default_port,
		      path,
		      null,
		      null);

      return uri;
    }
    catch(Exception e) {
      return null;
    }
  }

  /**
   * Where the separator is '/', "a/b/c" gives "c" and "a/b/" gives "", and a path with no
   * separator comes back whole.
   */
  public String getFileEntry (String path)
  {
    if (path == null)
      return null;

    int separator = path.lastIndexOf(File.separator);

    if (separator < 0)
      return path;
    else
      return path.substring(separator + 1);
  }

  public URI expandKey (URI base,
			String reference)
  {
    if ((base == null) || (reference == null))
      return null;

    String file_entry = getFileEntry(reference);

    try {
      URI uri = new URI(base.getScheme(),
			base.getUserInfo(),
			base.getHost(),
                                        base.getPort(),
			base.getPath() + File.separator + file_entry,
			base.getQuery(),
			base.getFragment());

      return uri;
    }
    catch(Exception e) {
	return null;
    }
  }

  public boolean getYesNo (String message) throws Exception
  {
    System.out.print(message);

    DataInputStream dis = new DataInputStream(System.in);

    String line = null;
    int count = 0;
    
    for(;;count++) {
      try {
	line = dis.readLine();
      }
      catch(Exception e) {
        throw 
          new DirectoryServerException(getMessageResource().
				       getFormattedMessage(DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE,
							   new String [] 
                                                           {
							     getMessageResource().getMessage(DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE),
							   }
                                                           ));
      }

      // count rises on every read. Non-null lines that match no answer loop without limit, while a
      // null line is retried only while count is at most RETRY_LIMIT. With 5, a seventh null read
      // at count 6 throws, and earlier unmatched lines bring that point sooner. The prompt is
      // printed only once.
      if ((line != null) || (count <= RETRY_LIMIT)) {
	// no input yet: retry until the limit is exceeded
	if (line == null)
	  continue;

	// Matching is case-insensitive through toLowerCase: "YES", "Ye" and "Y" give true, and "No"
	// and "N" give false.
	if ((line.length() == yes_string.length()) && 
	    (line.toLowerCase().compareTo(yes_string) == 0))
	  return true;
	else if ((line.length() == ye_string.length()) && 
		 (line.toLowerCase().compareTo(ye_string) == 0))
	  return true;
	else if ((line.length() == y_string.length()) && 
		 (line.toLowerCase().compareTo(y_string) == 0))
	  return true;
	else if ((line.length() == no_string.length()) && 
		 (line.toLowerCase().compareTo(no_string) == 0))
	  return false;
	else if ((line.length() == n_string.length()) && 
		 (line.toLowerCase().compareTo(n_string) == 0))
	  return false;
      }
      else {
        throw 
          new DirectoryServerException(getMessageResource().
				       getFormattedMessage(DirectoryServerException.INPUT_RETRY_LIMIT,
							   new String [] 
                                                           {
							     getMessageResource().getMessage(DirectoryServerException.INPUT_RETRY_LIMIT),
							   }
                                                           ));
      }
    }
  }
}
