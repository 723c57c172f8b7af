/*
 * Deletes the entry named by an odir URI through a DirectoryServer session. It takes a path or
 * URI, an owner and a password, either from exactly three command-line arguments or, when there
 * are none, from prompts gathered by Directory.doInteraction. main checks each value, turns the
 * path into a URI with the inherited getKey, refuses a path of just "/", and then calls doDelete.
 * doDelete seals the password, logs in, calls delete and logs out, returning the server's boolean.
 * Empty values, an unparsable address, a false result or an exception print to standard error and
 * exit with ERROR_EXIT_CODE.
 */
package odir;

import java.io.File;
import java.net.URI;

import javax.crypto.SealedObject;

public class Delete extends DirectoryBase
{
  /**
   * main passes this to doInteraction as the command name, and doInteraction only requires it to
   * be non-empty.
   */
  public static final String COMMAND_NAME = "odir.Delete";

  /**
   * Every message in this class is printed the same way: the constant is the key for
   * getFormattedMessage, and it is also the key whose getMessage text becomes the single format
   * argument.
   */
  public static final String DELETE_ERROR = "Delete error.";

  public static final String DIRECTORY_PARAMETER_ERROR = "You must specify a directory path except root.";

  public static final String DELETE_USAGE_MESSAGE = "odir.Delete odir://host:port/directory|directory owner password";

  /**
   * main compares this with File.separatorChar, so the prompt mode runs only where the platform
   * separator is '/'. The argument branch turns it into the string "/" that marks the root path.
   */
  public final static char separator_char = '/';

  public final static String SEPARATOR_STRING = "/";

  /**
   * Returns three strings, in the order path or URI, owner, password, as read by
   * Directory.doInteraction. A null or empty command_name throws DirectoryServerException with
   * ILLEGAL_COMMAND_NAME before anything is read, and exceptions from the prompts propagate
   * unchanged.
   */
  public static String [] doInteraction (String command_name) throws Exception 
  {
    if ((command_name != null) && (command_name.length() != 0)) {
	try {
	  return Directory.doInteraction(command_name);
	} 
	catch(Exception e) {
	  throw e;
	}
    }
    else {
      throw 
        new DirectoryServerException(getMessageResource().getFormattedMessage(DirectoryServerException.ILLEGAL_COMMAND_NAME,
                                                                              new String [] 
                                                                              {
										getMessageResource().getMessage(DirectoryServerException.ILLEGAL_COMMAND_NAME)
									      }
                                                                              ));
	}
  }

  /**
   * Checks its inputs, then runs one login, delete and logout cycle and returns what
   * DirectoryServer.delete returned. An empty password passes the check here, since only null is
   * rejected, but main rejects it earlier.
   */
  public static boolean doDelete (URI key,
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
      // Sealing happens before any server object is made, so a sealing failure never opens a
      // session.
      sealed_object = getSealedPassword(password);
    }
    catch(Exception e) {
      throw e;
    }

    try {
      DirectoryServer directory_server = new DirectoryServer();

      // login sits outside the inner try. If it throws there is no session string, so logout is
      // not attempted and the exception goes straight to the caller.
      String session_string = directory_server.login(owner,sealed_object);

      boolean result;
      try {
        result = directory_server.delete(key,session_string);
      }
      finally {
        // Runs whether delete returns or throws, so logout is attempted for every session that
        // login returned. If logout itself throws, Java lets that exception replace the one from
        // delete.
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
			getFormattedMessage(DELETE_USAGE_MESSAGE,
					    new String [] 
                                            {
					      getMessageResource().getMessage(DELETE_USAGE_MESSAGE),
					    }
                                            ));
  }

  public static void main(String [] args)
  {        
    // Exactly three arguments take the argument branch below, and zero arguments on a platform
    // whose separator is '/' take the prompt branch. Any other case, such as two arguments or zero
    // on a platform using '\', prints usage and returns without an error exit code.
    if (args.length != 3) {
      if ((args.length != 0) || (File.separatorChar != separator_char)) {
	Delete.printUsage(args);
	return;
      }

      try {
	Delete delete = new Delete();
	
	// parameters[0] is null when input ends before the path prompt is answered; the first check
	// below reports that case.
	String [] parameters = doInteraction(COMMAND_NAME);

	if ((parameters[0] == null) || (parameters[0].length() == 0)) {
	  System.err.println(getMessageResource().
			      getFormattedMessage(DirectoryServerException.URI_PARAMETER_NOT_FOUND,
						  new String [] 
                                                  {
						    getMessageResource().getMessage(DirectoryServerException.URI_PARAMETER_NOT_FOUND),
						  }
                                                  ));
	  // System.exit does not return, so each failed check ends the run, and later steps can rely
	  // on the earlier values being non-empty.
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
	
	URI key = delete.getKey(parameters[0]);

	if (key == null) {
          System.err.println(getMessageResource().
                              getFormattedMessage(DirectoryServerException.URI_PARAMETER_NOT_FOUND,
                                                  new String [] 
                                                  {
                                                    getMessageResource().getMessage(DirectoryServerException.URI_PARAMETER_NOT_FOUND),
                                                  }
                                                  ));
          System.exit(ERROR_EXIT_CODE);
        }

	if (key.getPath().compareTo(File.separator) == 0) {
          System.err.println(
                              getMessageResource().getFormattedMessage(DIRECTORY_PARAMETER_ERROR,
                                                                       new String [] 
                                                                       {
                                                                         getMessageResource().getMessage(DIRECTORY_PARAMETER_ERROR),
                                                                       }
                                                                       ));
          System.exit(ERROR_EXIT_CODE);
        }

	if (!doDelete(key,parameters[1],parameters[2])) {
          System.err.println(getMessageResource().
                              getFormattedMessage(Delete.DELETE_ERROR,
                                                  new String [] 
                                                  {
                                                    getMessageResource().getMessage(Delete.DELETE_ERROR),    
                                                  }
                                                  ));

          System.exit(ERROR_EXIT_CODE);
	}

	// Without this return, a successful prompt run would fall through to the argument branch,
	// where args is empty and args[0] would throw ArrayIndexOutOfBoundsException.
	return;
      }
      catch(Exception e) {
	// getMessage may be null, and println then prints "null".
	System.err.println(e.getMessage());
	System.exit(ERROR_EXIT_CODE);
      }
    }

    // Reached only with exactly three arguments, since every other count has either returned or
    // exited above.
    Delete delete = new Delete();

    // Empty arguments, such as a quoted "", are rejected here, including an empty password that
    // doDelete itself would accept.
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
      URI key = delete.getKey(args[0]);


      if (key == null) 
        {
          System.err.println(getMessageResource().
                              getFormattedMessage(DirectoryServerException.URI_PARAMETER_NOT_FOUND,
                                                  new String [] 
                                                  {
                                                    getMessageResource().getMessage(DirectoryServerException.URI_PARAMETER_NOT_FOUND),
                                                  }
                                                   ));
          
          System.exit(ERROR_EXIT_CODE);
        }

      // The same root check as the prompt branch, but against the literal "/" built from
      // separator_char rather than File.separator.
      if (key.getPath().compareTo(String.valueOf(separator_char)) == 0) {
        System.err.println(
                            getMessageResource().getFormattedMessage(DIRECTORY_PARAMETER_ERROR,
                                                                     new String [] 
                                                                     {
                                                                       getMessageResource().getMessage(DIRECTORY_PARAMETER_ERROR),
                                                                     }
                                                                     ));
        System.exit(ERROR_EXIT_CODE);
      }

      if (!doDelete(key,args[1],args[2])) {
        System.err.println(getMessageResource().
                            getFormattedMessage(Delete.DELETE_ERROR,
                                                new String [] 
                                                {
                                                  getMessageResource().getMessage(Delete.DELETE_ERROR),    
                                                }
                                                ));

	System.exit(ERROR_EXIT_CODE);
      }
    }
    catch(Exception e) {
      System.err.println(e.getMessage());
      System.exit(ERROR_EXIT_CODE);
    }
  }
}
