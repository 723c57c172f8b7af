/*
 * Uploads a local file to a directory-server entry named by a URI, sending it either in a single
 * put call or as a series of fixed-size appended chunks. main takes four arguments or, when given
 * none on a system whose path separator is '/', asks for them through doInteraction; it checks
 * that each is non-empty, turns the destination into a URI with getKey and calls doPut. doPut logs
 * in with a sealed password and adds the source name to the URI when the target is a directory.
 * Files up to FILE_SIZE_LIMIT are read whole and sent with put. Larger files first take an
 * exclusive status with executeOn, then use the listed size of any existing entry to skip, resume
 * or restart, append chunk by chunk, and finally release the status with executeOff and log out.
 * During a chunked upload, HUP, INT and BUS signals go to PutSignalHandler, which releases the
 * status and logs out.
 */
package odir;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.StringTokenizer;

import javax.crypto.SealedObject;

import sun.misc.Signal;

/**
 * Store local file at the location specified by a directory URI.
 *
 */
public class
  Put extends DirectoryBase
{
  /**
   * Usage of this command is as follows:
   */
  public static final String PUT_USAGE_MESSAGE   =
  "odir.Put owner password file odir://host[:port]/path_of_file";

  /**
   * Exit status if an error occurs.
   */
  public static final int ERROR_EXIT_CODE        = -1;

  /**
   * File size limit (max. data size passed to one method call)
   */
  public static final long FILE_SIZE_LIMIT       = 4000 * 1024;


  /**
   * Delimiter used to split the output of list into entries, one entry per token.
   */
  public static final String    RETURN_STRING           = "\n";
  public static final String TEMPORARY_SUFFIX = ".";
  public static final String EMPTY_STRING = "";
  /**
   * Each message key is passed to getFormattedMessage both as the key and, looked up through
   * getMessage, as its own argument.
   */
  public static final String    DESTINATION_MESSAGE = "Destination File :";
  public static final String    TARGET_MESSAGE = "SOURCE File :";
  public static final String    DOT_SEPARATOR              = ".";
  public static final String    SPACE = " ";
  public static final String    SIZE_TEXT = "size";
  public static final String    COMMAND_NAME               = "odir.Put";
  public static final String    EXCEED_FILE_SIZE           = "File's size is too large.";
  public static final String    PUT_ERROR                  = "Put error.";

  public static final char separator_char       = '/';
  /**
   * The exact argument count main requires, and the length of the array doInteraction returns,
   * ordered owner, password, source, destination URI.
   */
  public static final int  ARGUMENT_NUMBER      = 4;
  /**
   * Number of executeOn attempts before the user is asked whether to force the upload.
   */
  public static final int  RETRY_LIMIT          = 3;
  public static final String    FORCE_MODE_MESSAGE = "System held the exclusive status. Do you want to execute Put operation (yes/no) ?";

  /**
   * Signals routed to PutSignalHandler during a chunked upload, so that an interrupted upload
   * releases its exclusive status.
   */
  public static final String    HUP_SIGNAL                 = "HUP";
  public static final String    INT_SIGNAL                 = "INT";
  public static final String    BUS_SIGNAL                 = "BUS";


  /**
   * Owner and password come from the first two entries returned by Register.doInteraction; source
   * and destination are then each prompted for and read as one line from standard input. readLine
   * returns null at end of input, which main rejects as a missing parameter.
   */
  public static String[]
    doInteraction( String command )
      throws Exception
  {
    String[] parameters = new String[ ARGUMENT_NUMBER ];
    try
    {
      String[] strings = Register.doInteraction( command );
      parameters[ 0 ] = strings[ 0 ];
      parameters[ 1 ] = strings[ 1 ];
    }
    catch( Exception exception )
    {
      throw exception;
    }
    System.out.print
      ( getMessageResource().getFormattedMessage
          ( TARGET_MESSAGE,
            new String[]{ getMessageResource().getMessage( TARGET_MESSAGE ) } ) );
    DataInputStream dataInputStream = new DataInputStream( System.in );
    try
    {
      parameters[ 2 ] = dataInputStream.readLine();
    }
    catch( Exception exception )
    {
      throw exception;
    }

    System.out.print
     ( getMessageResource().getFormattedMessage( DESTINATION_MESSAGE,
           new String[]{ getMessageResource().getMessage( DESTINATION_MESSAGE ) } ) );
    // The new DataInputStream wraps the same System.in as the first one.
    dataInputStream = new DataInputStream( System.in );
    try
    {
      parameters[ 3 ] = dataInputStream.readLine();
    }
    catch( Exception exception )
    {
      throw exception;
        }
    return parameters;
  }


  /**
   * Every return path yields true, including when the user declines to force the upload or when
   * the entry already has the source's size; all failures surface as exceptions. After a
   * successful login, most failure paths try to log out before throwing.
   */
  public boolean
    doPut
      ( URI    uri,
        String owner      ,
        String password   ,
        String source     )
    throws Exception
  {
    // A null URI is rejected before any file access or login.
    if ( uri == null )
    {
      throw new DirectoryServerException
       ( getMessageResource().getFormattedMessage
           ( DirectoryServerException.URI_PARAMETER_NOT_FOUND,
             new String[]{ getMessageResource().getMessage
               ( DirectoryServerException.URI_PARAMETER_NOT_FOUND ) } ) );
    }

    File sourceFile  = new File( source );

    // A source that does not exist is not caught here: File.length returns 0 for it, so it takes
    // the single-put branch and fails when the stream is opened.
    if ( sourceFile.isDirectory() )
    {
      throw new DirectoryServerException
       ( getMessageResource().getFormattedMessage
           ( DirectoryServerException.FILE_IS_DIRECTORY,
             new String[]{ getMessageResource().getMessage
               ( DirectoryServerException.FILE_IS_DIRECTORY ) } ) );
    }

    // A file of exactly 4,096,000 bytes still takes the single-put branch; one byte more makes it
    // chunked.
    if ( sourceFile.length() > FILE_SIZE_LIMIT )
    {
        FileInputStream fileInputStream = null;
      try
      {
        // On this branch the stream is opened before login, so an unreadable file fails without a
        // session to close.
        fileInputStream = new FileInputStream( sourceFile );
      }
      catch ( Exception exception )
      {
        throw new DirectoryServerException
        ( getMessageResource().getFormattedMessage
            ( DirectoryServerException.JAVA_FILE_INPUT_STREAM,
              new String[]{ getMessageResource().getMessage
                ( DirectoryServerException.JAVA_FILE_INPUT_STREAM ) } ) );
      }
      DirectoryServer server;
      String session_key;
      try
      {
        // The session key returned by login must accompany every later server call.
        SealedObject sealedPassword = getSealedPassword( password );
          server = new DirectoryServer();
          session_key = server.login( owner              ,sealedPassword );
      }
      catch( Exception exception )
      {
        throw exception;
      }
          boolean    isDirectory = false;
          try
          {
              isDirectory = server.isDirectory( uri ,session_key );
          }
          catch( Exception exception )
          {
              try {
                  server.logout(session_key);
              } catch (Exception _exception) {}
              throw exception;
          }
        // The expanded URI replaces the original for locking, listing, appending and for the
        // signal handler, so this check runs before any of them.
        if ( isDirectory )
        {
          uri = expandKey( uri, source );
        }

            // number of chunks needed to transfer the whole file
            long size_long =  ( sourceFile.length()+FILE_SIZE_LIMIT -1) /
                FILE_SIZE_LIMIT        ;
        // For a 10,000,000-byte file, size_long is 14,095,999 / 4,096,000 = 3 chunks.
        int size        = (int) (size_long);
        // When the separator is not '/', no handler is registered and these signals keep their
        // default behaviour.
        if( File.separatorChar != separator_char ) {

        } else {
            // The handler gets the URI and session so a signal can release the exclusive status
            // and log out. It is created and registered only when the local path separator is '/'.
            PutSignalHandler putSignalHandler = new PutSignalHandler();
            // Parameters are set before the handler is registered, so a signal that arrives right
            // after registration already sees the URI and session.
            putSignalHandler.setParameter( uri ,session_key );
            Signal.handle( new Signal( HUP_SIGNAL ), putSignalHandler );
            Signal.handle( new Signal( INT_SIGNAL ), putSignalHandler );
            Signal.handle( new Signal( BUS_SIGNAL ), putSignalHandler );
        }
            boolean executeResult = false;
            // A DirectoryServerException ends the loop at once after a logout. Other exceptions,
            // and a false result, each count as one failed attempt, up to RETRY_LIMIT.
            for( int i=0; i< RETRY_LIMIT; i++ ) {
                try {
                    executeResult = server.executeOn( uri ,session_key );
                } catch (Exception exception) {
                    if (exception instanceof DirectoryServerException) {
                        server.logout(session_key);
                        throw exception;
                    } else {
                        executeResult = false;
                    }
                }
                if (executeResult)
                    break;
            }

            // If the status was never obtained, the user may force the upload. Answering no logs
            // out and returns true without sending any data.
            if( !executeResult ) {
                if ( !getYesNo( FORCE_MODE_MESSAGE ) ) {
                    server.logout(session_key);
                    return true;
                }
            }
            int offset = 0;
            String[] strings = null;
            try {
                // Looks for an existing entry at the destination. Any failure here is treated as
                // no entry, which leaves offset at 0 and sends the whole file.
                String listItems = server.list( uri ,session_key );
                StringTokenizer stringTokenizer = new StringTokenizer( listItems, RETURN_STRING);
                int number = stringTokenizer.countTokens();
                strings = new String[ number ];
                for (int i = 0; i < number; i++) {
                    strings[i] = stringTokenizer.nextToken();
                }
                if ( strings == null)
                    strings = new String[0];
            } catch (Exception exception) {
                   strings = new String[0];
            }
            // More than one listed entry releases the status and throws ENTRY_ALREADY_EXIST. If
            // executeOff itself fails, its exception is thrown instead, after logout.
            if (strings.length > 1 ) {
                try {
                    server.executeOff( uri , session_key);
                }catch( Exception exception ) {
                    server.logout( session_key );
                    throw exception;
                }
                DirectoryServerException  exception =
                        new DirectoryServerException
                                (getMessageResource().getFormattedMessage
                                        (DirectoryServerException.ENTRY_ALREADY_EXIST,
                                                new String[]{getMessageResource().getMessage
                                                        (DirectoryServerException.ENTRY_ALREADY_EXIST)}));
                server.logout(session_key);
                throw exception;
            } else if (strings.length == 1) {
                // The existing entry's size is parsed from its listed line by List.getSize. An
                // equal size counts as already uploaded, so the status is released and no data is
                // sent.
                int exist_size = List.getSize(strings[0]);
                if (sourceFile.length() == exist_size) {
                    try {
                        server.executeOff( uri , session_key);
                    }catch( Exception exception ) {
                        throw exception;
                    }
                    try {
                        server.logout( session_key );
                    } catch (Exception exception) {

                    }
                    return true;
                } else {
                    // resume after the last complete chunk, or start over if a chunk is partial
                    // or the entry is larger than the source
                    int quotient = exist_size / (int) FILE_SIZE_LIMIT;
                    // With 8,192,000 bytes on the server, quotient is 2 and the upload resumes at
                    // chunk 2. With 5,000,000 bytes, or 8,192,000 bytes for a smaller source, the
                    // entry is removed and every chunk is sent again.
                    if (exist_size != quotient * (int) FILE_SIZE_LIMIT
                        || exist_size > sourceFile.length()) {
                        // Removing the partial entry lets the following appends rebuild it from
                        // empty.
                        server.remove( uri , session_key);
                        offset = 0;
                    } else {
                        offset = quotient;
                    }


                }

            }
            // Skips the bytes already on the server. For example, offset 2 skips 8,192,000 bytes,
            // while offset 0 skips nothing.
            fileInputStream.skip(offset * (int) FILE_SIZE_LIMIT);

        for( int i=offset; i<size; i++ ) {

          try
          {
            // Every chunk except the last is FILE_SIZE_LIMIT long, and the last takes the
            // remainder. For 10,000,000 bytes the chunks are 4,096,000, 4,096,000 and 1,808,000.
            int _size = 0;
                if( i < (size-1) )
              _size = (int) FILE_SIZE_LIMIT;
            else
              _size = (int)sourceFile.length() - i * (int)FILE_SIZE_LIMIT;

            int bytesRead    = 0;
            int _bytesRead   = 0;
                    byte[] buffer = new byte[ _size ];
             // read may return fewer bytes than asked, so it is repeated with the count still
             // missing, at the position reached so far, until the buffer is full or end of file is
             // hit.
             do {
                    bytesRead = fileInputStream.read(buffer, _bytesRead,
                            _size);
                    if (bytesRead == -1) break;
                        _bytesRead += bytesRead;
                        _size -= bytesRead;
                    } while (_size != 0);
              // On end of file, the partly filled buffer is not appended and the chunk loop stops;
              // the status is then released and the method logs out as usual.
              if ( bytesRead == -1 ) break;


            // Chunks are appended in file order, so each append extends the server entry where the
            // previous one ended.
            server.append( uri, buffer, session_key );
          }
          catch ( Exception exception )
          {
              // On a failed chunk, the status release and logout are tried on a best-effort basis;
              // the original exception is the one rethrown.
              try {
                  server.executeOff(uri, session_key);
                  server.logout(session_key);
              } catch( Exception _exception) {

              }
            throw exception;
          }
          try {
              // A 100 ms pause follows each appended chunk.
              Thread.sleep(100);

          } catch (Exception exception) {

          }
        }

        // Errors from the final release and logout are ignored, so the method still returns true.
        try {
            server.executeOff( uri , session_key);
            server.logout( session_key );
        } catch (Exception exception) {

        }
    }
    else
    {
        // The single-put branch takes no exclusive status, does no existing-entry check and
        // registers no signal handlers.
        DirectoryServer server = null;
      String session_key;
      try {
          SealedObject sealedPassword = getSealedPassword
              (password);
          server = new DirectoryServer();

          session_key = server.login(owner, sealedPassword);
      } catch (Exception exception) {
          throw exception;
      }
      boolean isDirectory = false;
      try {
          // As on the chunked path, a failed isDirectory check logs out before rethrowing.
          isDirectory = server.isDirectory(uri,session_key);
      } catch (Exception exception) {
          try {
              server.logout(session_key);
          } catch (Exception _exception) {}
          throw exception;
      }

      if ( isDirectory )
      {
        uri = expandKey( uri, source );
      }

      // The whole file is held in memory. Its length is at most FILE_SIZE_LIMIT here, so the int
      // cast keeps it exact.
      byte[] byteArray = new byte[ (int)sourceFile.length() ];
      FileInputStream fileInputStream = null;
      try
      {
        // On this branch the stream is opened after login, so a failure logs out before throwing.
        fileInputStream = new FileInputStream( sourceFile );
      }
      catch ( Exception exception )
      {
        try {
            server.logout(session_key);
        } catch (Exception _exception) {}
        throw new DirectoryServerException
        ( getMessageResource().getFormattedMessage
            ( DirectoryServerException.JAVA_FILE_INPUT_STREAM,
              new String[]{ getMessageResource().getMessage
                ( DirectoryServerException.JAVA_FILE_INPUT_STREAM ) } ) );
      }
      int totalBytesRead = 0;
      int remainingSize = byteArray.length;
      int numberOfBytesRead;
      try {
          // A zero-length file leaves remainingSize at 0; read then returns 0, and the loop exits
          // with an empty array to put. The stream is closed in finally whether or not reading
          // fails.
          do {
              numberOfBytesRead = fileInputStream.read(byteArray, totalBytesRead, remainingSize);
              if (numberOfBytesRead == -1) break;
              totalBytesRead += numberOfBytesRead;
              remainingSize -= numberOfBytesRead;
          } while (remainingSize > 0);
      } catch (Exception exception) {
            throw exception;
      } finally {
            fileInputStream.close();
      }
      try {
          // A single put sends the whole content. If it fails, the method logs out and rethrows
          // the put's exception.
          server.put(uri, byteArray, session_key);
      } catch (Exception exception) {
          try {
              server.logout(session_key);
          } catch (Exception _exception) {

          }
          throw exception;
      }
      try{
          server.logout(session_key);
      } catch (Exception exception){}
    }

    return true;
  }

  /**
   * args is not used; the usage text is formatted through the message resource like the other
   * messages.
   */
  public static void
    printUsage( String[] args )
  {
    System.out.println
      ( getMessageResource().getFormattedMessage
          ( PUT_USAGE_MESSAGE,
            new String[]{ getMessageResource().getMessage
              ( PUT_USAGE_MESSAGE ) } ) );
  }

  public static void
    main( String[] args )
  {
    // Exactly four arguments take the direct path, and zero arguments on a '/' system take the
    // interactive path. Any other count prints usage and returns without calling System.exit.
    if ( args.length != ARGUMENT_NUMBER )
    {
      if( ( args.length == 0 ) && ( File.separatorChar == separator_char ) ) {
        Put put = new Put();
        try {
          String[] strings = doInteraction( COMMAND_NAME );
          // The four values are checked in order. The first one that is null or empty prints its
          // error to standard error and exits with ERROR_EXIT_CODE.
          if ( strings[0] == null ||  strings[0].length() == 0 ) {
            System.err.println
              ( getMessageResource().getFormattedMessage
                ( DirectoryServerException.OWNER_PARAMETER_NOT_FOUND,
                  new String[]{ getMessageResource().getMessage
                    ( DirectoryServerException.OWNER_PARAMETER_NOT_FOUND ) } ) );
            System.exit( ERROR_EXIT_CODE );
          }
          if ( strings[1] == null ||  strings[1].length() == 0 ) {
            System.err.println
              ( getMessageResource().getFormattedMessage
                ( DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND,
                  new String[]{ getMessageResource().getMessage
                    ( DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND ) } ) );
            System.exit( ERROR_EXIT_CODE );
          }
          if ( strings[2] == null ||  strings[2].length() == 0 ) {
            System.err.println
              ( getMessageResource().getFormattedMessage
                ( DirectoryServerException.SOURCE_PARAMETER_NOT_FOUND,
                  new String[]{ getMessageResource().getMessage
                    ( DirectoryServerException.SOURCE_PARAMETER_NOT_FOUND ) } ) );
            System.exit( ERROR_EXIT_CODE );
          }
          if ( strings[3] == null ||  strings[3].length() == 0 ) {
            System.err.println
              ( getMessageResource().getFormattedMessage
                ( DirectoryServerException.URI_PARAMETER_NOT_FOUND,
                  new String[]{ getMessageResource().getMessage
                    ( DirectoryServerException.URI_PARAMETER_NOT_FOUND ) } ) );
            System.exit( ERROR_EXIT_CODE );
          }
          // getKey turns the destination string into the URI that doPut expects; the other three
          // values are passed as entered.
          boolean isSuccess = put.doPut
            (put.getKey( strings[3] ),
             strings[0], strings[1], strings[2] );
          if( !isSuccess ) {
            System.err.println
              ( getMessageResource().getFormattedMessage
                ( PUT_ERROR, new String[]{
                  getMessageResource().getMessage( PUT_ERROR ) } ) );
            System.exit( ERROR_EXIT_CODE );
          }
        }
        catch( Exception exception )
        {
          // An exception's message goes to standard output, not standard error, before the process
          // exits.
          System.out.println( exception.getMessage() );
          System.exit( ERROR_EXIT_CODE );
        }
        return;
      }
      else {
        printUsage( args );
        return;
      }
    }
    // The same four checks as on the interactive path, applied to the command-line arguments.
    Put put = new Put();
    if ( args[0] == null || args[0].length() == 0) {
      System.err.println
        ( getMessageResource().getFormattedMessage
          ( DirectoryServerException.OWNER_PARAMETER_NOT_FOUND,
            new String[]{ getMessageResource().getMessage
              ( DirectoryServerException.OWNER_PARAMETER_NOT_FOUND ) } ) );
      System.exit( ERROR_EXIT_CODE );
    }
    if ( args[1] == null || args[1].length() == 0 ) {
      System.err.println
        ( getMessageResource().getFormattedMessage
          ( DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND,
            new String[]{ getMessageResource().getMessage
              ( DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND ) } ) );
      System.exit( ERROR_EXIT_CODE );
    }
    if ( args[2] == null || args[2].length() == 0) {
      System.err.println
        ( getMessageResource().getFormattedMessage
          ( DirectoryServerException.SOURCE_PARAMETER_NOT_FOUND,
            new String[]{ getMessageResource().getMessage
              ( DirectoryServerException.SOURCE_PARAMETER_NOT_FOUND ) } ) );
      System.exit( ERROR_EXIT_CODE );
    }
    if ( args[3] == null || args[3].length() == 0) {
      System.err.println
       (getMessageResource().getFormattedMessage
          (DirectoryServerException.URI_PARAMETER_NOT_FOUND,
             new String[]{getMessageResource().getMessage
                (DirectoryServerException.URI_PARAMETER_NOT_FOUND)}));
      System.exit(ERROR_EXIT_CODE);
    }
    try {
      boolean isSuccess =  put.doPut
        ( put.getKey( args[3] ), args[0], args[1], args[2] );
      if( !isSuccess ) {
        System.err.println
          ( getMessageResource().getFormattedMessage
            ( PUT_ERROR, new String[]{
              getMessageResource().getMessage( PUT_ERROR ) } ) );
       System.exit( ERROR_EXIT_CODE );
      }
    }catch( Exception exception ) {
      System.out.println( exception.getMessage() );
        System.exit( ERROR_EXIT_CODE );
    }
  }
  
}
