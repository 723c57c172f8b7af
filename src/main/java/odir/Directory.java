/*
 * Calls DirectoryServer.directory on an odir URI inside an owner's login session, with the same
 * two entry modes as the delete command: three command-line arguments, or no arguments and
 * prompts. doInteraction reads the path or URI itself and takes the owner and password from
 * Register.doInteraction; Delete reuses it for its own prompts. main validates each value, builds
 * the URI with the inherited getKey and calls doDirectory, which seals the password, logs in,
 * calls directory and logs out. Empty values, an unparsable address, a false result or an
 * exception print to standard error and exit with ERROR_EXIT_CODE.
 */
package odir;

import java.io.DataInputStream;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import javax.crypto.SealedObject;

public class Directory extends DirectoryBase
{
  /**
   * Usage line printed by printUsage; like every message constant here, it also serves as its own
   * message key.
   */
  public static final String DIRECTORY_USAGE_MESSAGE = "odir.Directory odir://host:port/directory|directory owner password";
  
  public final static String SCHEME_STRING = "odir";

  public static final String DIRECTORY_ERROR = "Directory Error";

  /**
   * Sizes the array that doInteraction returns and is also the argument count main expects, so
   * both modes carry the same three values: path or URI, owner, password.
   */
  public final static int ARGUMENT_NUMBER = 3;  

  /**
   * Prompt shown before the path or URI is read. It is written with print, not println, so the
   * answer is typed on the same line.
   */
  public final static String DIRECTORY_MESSAGE = "Directory :";

  public static final String URI_FORMAT_ERROR = "URI Format Error";

  public static final String COMMAND_NAME = "odir.Directory";

  public final static char separator_char = '/';

  /**
   * Prints the prompt and reads one line into slot 0, then asks Register.doInteraction for the
   * owner and password and copies its first two entries into slots 1 and 2. A null or empty
   * command_name throws before anything is printed, with Register.ILLEGAL_COMMAND_NAME as the
   * message key.
   */
  public static String [] doInteraction (String command_name) throws Exception
  {
    if ((command_name != null) && (command_name.length() != 0)) {
      String [] result = new String [Directory.ARGUMENT_NUMBER];

      System.out.print(getMessageResource().
		       getFormattedMessage(Directory.DIRECTORY_MESSAGE,
					   new String [] 
                                           {
					     getMessageResource().getMessage(Directory.DIRECTORY_MESSAGE),
					   }
                                           ));
      // A new DataInputStream over System.in is made on each call. readLine returns null at end of
      // input, so slot 0 can be null and callers check for it.
      DataInputStream dis = new DataInputStream(System.in);
      try {
	result[0] = dis.readLine();
      }
      catch(Exception e) {
        // A read failure becomes a DirectoryServerException keyed
        // JAVA_DATA_INPUT_STREAM_READ_LINE, and the original exception's message is not passed on.
        throw 
          new DirectoryServerException(getMessageResource().getFormattedMessage(DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE,
								    new String [] 
                                                                    {
								      getMessageResource().getMessage(DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE),
								    }
                                                                    ));
      }

      try {
	// The same command_name goes to Register.doInteraction. An array with fewer than two entries
	// would throw ArrayIndexOutOfBoundsException on the copies below.
	String [] owner_result = Register.doInteraction(command_name);

	result[1] = owner_result[0];
	result[2] = owner_result[1];
      }
      catch(Exception e) {
	throw e;
      }
    
      return result;
    }
    else {
      throw 
        new DirectoryServerException(getMessageResource().
				     getFormattedMessage(Register.ILLEGAL_COMMAND_NAME,
							 new String [] 
                                                         {
							   getMessageResource().getMessage(Register.ILLEGAL_COMMAND_NAME),
							 }
                                                         ));      
    }
  }

  /**
   * Instance method with the same checks and cycle as Delete.doDelete: key must be non-null, owner
   * non-empty and password non-null, with an empty password allowed. It returns what
   * DirectoryServer.directory returned.
   */
  public boolean doDirectory (URI key,
			      String owner,
			      String password) throws Exception
  {
    if (key == null)
      throw 
        new DirectoryServerException(getMessageResource().getFormattedMessage(DirectoryServerException.URI_PARAMETER_NOT_FOUND,
                                                                              new String [] 
                                                                              {
                                                                                getMessageResource().getMessage(DirectoryServerException.URI_PARAMETER_NOT_FOUND),
                                                                              }
                                                                              )); 

    if ((owner == null) || (owner.length() == 0))
      throw 
        new DirectoryServerException(getMessageResource().getFormattedMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND,
                                                                              new String [] 
                                                                              {
                                                                                getMessageResource().getMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND),
                                                                              }
                                                                              )); 

    if (password == null)
     throw 
        new DirectoryServerException(getMessageResource().getFormattedMessage(DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND,
                                                                              new String [] 
                                                                              {
                                                                                getMessageResource().getMessage(DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND),
                                                                              }
                                                                              )); 

    SealedObject sealed_object = null;
    try {
      // Sealing comes first so that no session is opened when it fails.
      sealed_object = getSealedPassword(password);
    }
    catch(Exception e) {
      throw e;
    }

    try {
      DirectoryServer directory_server = new DirectoryServer();

      // Outside the inner try, so a failed login throws without any logout call.
      String session_string = directory_server.login(owner,sealed_object);

      boolean result;
      try {
        result = directory_server.directory(key,session_string);
      }
      finally {
        // Runs whether directory returns or throws, so logout is attempted for every session that
        // login returned. An exception from logout replaces one from directory.
        directory_server.logout(session_string);
      }
    
      return result;
    }
    catch(Exception e) {      
      throw e;
    }    
  }  

  /**
   * Prints the usage line to standard output; args is not read.
   */
  public static void printUsage (String [] args)
  {
    System.out.println(getMessageResource().
			getFormattedMessage(DIRECTORY_USAGE_MESSAGE,
					    new String [] 
                                            {
					      getMessageResource().getMessage(DIRECTORY_USAGE_MESSAGE),
					    }
                                            ));
  }

  public static void main (String [] args)
  {
    // Three arguments take the else branch, and zero arguments on a platform whose separator is
    // '/' take the prompt branch. Any other count, or zero on a platform using '\', prints usage
    // and returns without an error code.
    if (args.length != Directory.ARGUMENT_NUMBER) {
      if ((args.length != 0) || (File.separatorChar != separator_char)) {
	Directory.printUsage(args);
	return;
      }

      try {
	// parameters[0] is null if input ended before the path prompt was answered, which the first
	// check below reports.
	String [] parameters = doInteraction(COMMAND_NAME);

	if ((parameters[0] == null) || (parameters[0].length() == 0)) {
	  System.err.println(getMessageResource().
			      getFormattedMessage(DirectoryServerException.URI_PARAMETER_NOT_FOUND,
						  new String [] 
                                                  {
						    getMessageResource().getMessage(DirectoryServerException.URI_PARAMETER_NOT_FOUND),
						  }
                                                  ));
	  // Each System.exit ends the run, so later steps see only non-empty values.
	  System.exit(ERROR_EXIT_CODE);
	}
	
	if ((parameters[1] == null) || (parameters[1].length() == 0)) {
	  System.err.println(getMessageResource().
			      getFormattedMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND,
						  new String [] 
                                                  {
						    getMessageResource().getMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND),
						  }
                                                  ));
	  System.exit(ERROR_EXIT_CODE);
	}
	
	if ((parameters[2] == null) || (parameters[2].length() == 0)) {
	  System.err.println(getMessageResource().
			      getFormattedMessage(DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND,
						  new String [] 
                                                  {
						    getMessageResource().getMessage(DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND),
						  }
                                                  ));
	  System.exit(ERROR_EXIT_CODE);
	}
	
	// An instance is needed because getKey and doDirectory are instance methods.
	Directory directory = new Directory();

        URI key;
        // A null key, meaning getKey could not parse the text, is reported as URI_FORMAT_ERROR
        // rather than the URI_PARAMETER_NOT_FOUND that Delete uses. No root-path check is made
        // here, so "/" goes on to doDirectory.
        if ((key = directory.getKey(parameters[0])) == null) {

          System.err.println(getMessageResource().
                              getFormattedMessage(URI_FORMAT_ERROR,
                                                  new String [] 
                                                  {
                                                    getMessageResource().getMessage(URI_FORMAT_ERROR),
                                                  }
                                                  ));
          System.exit(ERROR_EXIT_CODE);          
        }
        
  	// A false result is reported as a directory error with ERROR_EXIT_CODE.
  	if (!directory.doDirectory(key,parameters[1],parameters[2])) {
          System.err.println(getMessageResource().getFormattedMessage(DIRECTORY_ERROR,
								      new String [] {
								        getMessageResource().getMessage(DIRECTORY_ERROR),
								      }
                                                                      ));
          System.exit(ERROR_EXIT_CODE);
  	}
      }
      catch(Exception e) {
        // A URISyntaxException is reported as a URI format error, any other exception with its
        // message, and both end with ERROR_EXIT_CODE.
        if (e instanceof URISyntaxException) {
          // getKey returns null instead of throwing, so a URISyntaxException caught here comes
          // from a call other than getKey.
          System.err.println(getMessageResource().getFormattedMessage(URI_FORMAT_ERROR,
								      new String [] {
								        getMessageResource().getMessage(URI_FORMAT_ERROR),
								      }
                                                                      ));
          // Exiting here stops the general message below from also being printed.
          System.exit(ERROR_EXIT_CODE);
        }
        System.err.println(e.getMessage());
        System.exit(ERROR_EXIT_CODE);
      }
    }
    else {      
      // The else keeps the two branches exclusive, so after the prompt branch finishes, main
      // returns without touching args[0].
      if ((args[0] == null) || (args[0].length() == 0)) {
	System.err.println(getMessageResource().
			    getFormattedMessage(DirectoryServerException.URI_PARAMETER_NOT_FOUND,
						new String [] 
                                                {
						  getMessageResource().getMessage(DirectoryServerException.URI_PARAMETER_NOT_FOUND),
						}
                                                ));
	System.exit(ERROR_EXIT_CODE);
      }

      if ((args[1] == null) || (args[1].length() == 0)) {
	System.err.println(getMessageResource().
			    getFormattedMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND,
						new String [] 
                                                {
						  getMessageResource().getMessage(DirectoryServerException.OWNER_PARAMETER_NOT_FOUND),
						}
                                                ));
	System.exit(ERROR_EXIT_CODE);
      }

      if ((args[2] == null) || (args[2].length() == 0)) {
	System.err.println(getMessageResource().
			    getFormattedMessage(DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND,
						new String [] 
                                                {
						  getMessageResource().getMessage(DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND),
						}
                                                ));
	System.exit(ERROR_EXIT_CODE);
      }
    
      try {
	Directory directory = new Directory();

        URI key;
        // Text with a colon at index 1 or later is parsed as a full URI, and anything else is
        // taken as a local path, so only unparsable text reaches this error.
        if ((key = directory.getKey(args[0])) == null) {
          System.err.println(getMessageResource().
                              getFormattedMessage(URI_FORMAT_ERROR,
                                                  new String [] 
                                                  {
                                                    getMessageResource().getMessage(URI_FORMAT_ERROR),
                                                  }
                                                  ));
          System.exit(ERROR_EXIT_CODE);
        }

	if (!directory.doDirectory(key,args[1],args[2])) {
          System.err.println(getMessageResource().getFormattedMessage(DIRECTORY_ERROR,
								      new String [] {
								        getMessageResource().getMessage(DIRECTORY_ERROR),
								      }
                                                                      ));
          System.exit(ERROR_EXIT_CODE);
	}
      }
      catch (Exception exception) {
	// Unlike the prompt branch, URISyntaxException gets no special message here; every exception
	// prints its own message, which may be "null".
	System.err.println(exception.getMessage());
	System.exit(ERROR_EXIT_CODE);
      }
    }
  }
}
