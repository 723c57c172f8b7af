package odir;

import java.io.DataInputStream;
import java.io.File;
import java.net.URI;
import java.util.StringTokenizer;

import javax.crypto.SealedObject;

/*
 * <p>Title: キー指定型ディレクトリサーバ</p>
 * <p>Description: ディレクトリやファイルを削除するためのクライアントです。</p>
 * <DIV lang="ja">
 * コマンドライン引数(引数の個数:3、3個の引数定義は以下の通り)
 * 1.ディレクトリパス(あるいはファイルパス)を表す文字列
 * 2.オーナーを表す文字列
 * 3.パスワードを表す文字列
 * </DIV>
 * <DIV lang="en">
 * Command Line arguments(argument number:3) 
 * 1.Directory (or file)path, 2.Owner, 3.Password
 * </DIV>
 * @see DirectoryServer#remove(URI key, String sessionID)
 */
public class Remove extends DirectoryBase {

    /**
     * メッセージキー：削除エラー
     */
    public static final String REMOVE_ERROR = "Remove error.";

    /**
     * 改行文字列
     */
    public static final String RETURN_STRING = "\n";


    /**
     * このクラス名
     */
    public static final String COMMAND_NAME = "odir.Remove";

    /**
     * ファイルパスにルートを指定できないことを示すメッセージ
     */
    public static final String FILE_PARAMETER_ERROR =
            "You must specify a file path except root.";


    /**
     * 引数の個数
     */
    public static final int ARGUMENT_NUMBER = 3;

    /**
     * 拡張子の区切り文字
     */
    public static final String DOT_SEPARATOR = ".";

    /**
     * ワイルドカード
     */

    public static final String WILDCARD = "*";


    /** deleteファイル名指定ダイアログのメッセージ*/
    public static final String FILE_MESSAGE = "Remove File :";

      /**
       * 使用法*/
      public static final String USAGE_MESSAGE = "odir.Remove owner password odir://host:port/file|file ...";


    /**
     * 使用法*/
    public static final String REMOVE_USAGE_MESSAGE = "odir.Remove owner password odir://host:port/file|file ...";

    /**
     * Separator character.
     */
    public final static char separator_char = '/';

    /**
    *引数がない場合の対話型ユーザーインターフェース
    *
    *@paream String args 空配列 引数指定がないかをチェックしているだけ
    *@return String[] result {uriString,ownerString,passwordString}
    *@exception Exception エラーがある場合
    */
    public static String[] doInteraction(String args) throws Exception {
        // Filled as {path, owner, password}, the order main reads it in. Owner and password are
        // asked first by Register.doInteraction, whose slots 0 and 1 hold them, and the path
        // prompt comes after.
        String[] result = new String[ARGUMENT_NUMBER];
        String[] tempResult;
        try {
            tempResult = Register.doInteraction(args);
        }
        catch (Exception e) {
            throw e;
        }
        //DirectoryFilePath入力
        getMessageResource();
        System.out.print(MessageResource.getFormattedMessage(
                FILE_MESSAGE, new String[] {
                MessageResource.getMessage(FILE_MESSAGE)}));


        // Reads one line from standard input as the path. At end of input readLine gives null,
        // which main rejects as a missing URI. A read failure becomes a DirectoryServerException
        // carrying the read-line message key.
        DataInputStream dataInput = new DataInputStream(System.in);
        try {
            result[0] = dataInput.readLine();
        }
        catch (Exception e) {
            getMessageResource();
            throw new DirectoryServerException(MessageResource.getFormattedMessage(
                    DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE,
                    new String[] {
                    MessageResource.getMessage(DirectoryServerException.
                                               JAVA_DATA_INPUT_STREAM_READ_LINE)}));
        }
        //Register.doInteractionで入力したユーザ名とパスワード
        result[1] = tempResult[0];
        result[2] = tempResult[1];
        return result;
    }



    /**
     *ディレクトリやファイルを削除します。
     *@param key URI 削除対象のkey
     *@param owner java.lang.String ユーザ名が格納されている
     *@param password java.lang.String パスワードが格納されている
     *@return 削除に成功した場合true
     *@exception Exception 引数が不足している場合やサーバ処理でエラーが発生した場合
     */
    public boolean doRemove(URI key, String owner, String password) throws
            Exception {
        SealedObject passwordObject;
        DirectoryServer directory;
        String sessionId;
        boolean result;

        // Checks run in the order key, owner, password, so only the first missing one is reported.
        // An empty password passes here; only null is rejected.
        if (key == null) {
            getMessageResource();
            throw new
                    DirectoryServerException(MessageResource.getFormattedMessage(
                    DirectoryServerException.URI_PARAMETER_NOT_FOUND,
                    new String[] {
                    MessageResource.getMessage(DirectoryServerException.
                                               URI_PARAMETER_NOT_FOUND)}));
        }
        else {
            if (owner == null || owner.length() == 0) {
                getMessageResource();
                throw new
                        DirectoryServerException(MessageResource.getFormattedMessage(
                        DirectoryServerException.OWNER_PARAMETER_NOT_FOUND,
                        new String[] {
                        MessageResource.getMessage(DirectoryServerException.
                        OWNER_PARAMETER_NOT_FOUND)}));
            }
            else {
                if (password == null) {
                    getMessageResource();
                    throw new
                            DirectoryServerException(MessageResource.getFormattedMessage(
                            DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND,
                            new String[] {
                            MessageResource.getMessage(DirectoryServerException.
                            PASSWORD_PARAMETER_NOT_FOUND)}));
                }
                else {
                    //パスワードをSealedObjectに封印する
                    try {
                        // The password is sealed before any contact with the server, and a sealing
                        // failure propagates unchanged.
                        passwordObject = getSealedPassword(password);
                    }
                    catch (Exception e) {
                        throw e;
                    }
                    //ディレクトリよりremoveを実行
                    try {
                        // Each call opens its own session: login, remove, then logout. The boolean
                        // from DirectoryServer.remove is passed back as is, and main treats false
                        // as a removal error.
                        directory = new DirectoryServer();
                        sessionId = directory.login(owner, passwordObject);
                        try {
                            result = directory.remove(key, sessionId);
                        }
                        finally {
                            directory.logout(sessionId);
                        }
                        return result;
                    }
                    catch (Exception e) {
                        throw e;
                    }

                }
            }
        }
    }

   /**
    * 指定パスの親ディレクトリの一覧から、ファイル名(拡張子を除く)で始まるエントリを
    * 改行区切りで返します。
    */
   public String getList(String key,String owner,String password) throws Exception{
    // Returns the entries of the key's parent directory that begin with the key's name minus its
    // extension, each under the key's parent directory when the key has one. Example: key
    // "/docs/rep.*" lists "/docs", the prefix becomes "rep", and from entries "report", "memo" and
    // "rep2" the result is "/docs/report\n/docs/rep2". A login or list failure is thrown after
    // logout; a sealing failure or a null list yields an empty string.
    int slashPoint;
    String parentDirectory;
    String body;
    int dotPoint;
    String base;
    URI url;
    DirectoryServer directory;
    String listResult;
    int length;
    StringTokenizer stringToken;
    String remove;
    String[] listResultArray;
    SealedObject sealedPassword=null;
    Exception failure=null;

    slashPoint=key.lastIndexOf(separator_char);
    //keyは破壊しないようにする
    String traceString = key;

    // Only a separator past index 0 splits the key. With no separator, or one only at the start,
    // the parent is the root and the rest of the key is the name.
    if (slashPoint > 0) {
        //親ディレクトリとファイル名に分ける
  	parentDirectory=traceString.substring(0,slashPoint);
	body=traceString.substring(slashPoint+1);
    }
    else {
	parentDirectory = String.valueOf(separator_char);
	body = traceString.substring(slashPoint+1);
    }

    // The trailing wildcard is no part of the name. dotPoint must be above 0, so a name whose only
    // dot is its first character keeps that dot in the prefix. A key ending in a separator and the
    // wildcard leaves an empty name, and the empty prefix then matches every entry.
    if (body.endsWith(WILDCARD)) {
        body = body.substring(0, body.length() - WILDCARD.length());
    }
    dotPoint= body.lastIndexOf(DOT_SEPARATOR);
    if(dotPoint >0){
	//拡張子成分を消す
	base = body.substring(0,dotPoint);
    }
    else{
	base = body;
    }

   url = getKey(parentDirectory);

   directory = new DirectoryServer();
   listResult = new String();
   String sessionId = null;
   try{
       // A sealing failure leaves sealedPassword null, so no login is tried and the list stays
       // empty.
       sealedPassword = getSealedPassword(password);
   }
   catch(Exception e){
       listResult = new String();
   }
   if(sealedPassword != null){
       try{
           sessionId =directory.login(owner, sealedPassword);
           listResult = directory.list(url,sessionId);
               if (listResult == null) {
                   listResult = new String();
               }

       }
       catch(Exception ex){
           failure = ex;
       }
       // Logout runs only when login produced a session, and its errors are ignored so they cannot
       // replace the list already read or the failure.
       try{
           //ログアウト
           if(sessionId != null){
               directory.logout(sessionId);
           }
       }
       catch(Exception ignored){

       }
       if(failure != null){
           throw failure;
       }
   }
   // StringTokenizer skips empty tokens, so blank lines in the listing are dropped.
   stringToken = new StringTokenizer(listResult,RETURN_STRING);
   length =stringToken.countTokens();
   listResultArray = new String[length];
   for(int i = 0; i< length; i++){
       listResultArray[i] = stringToken.nextToken();
   }
   int index =0;
   // Holds indexes of matching entries; it is sized for the case where all match, and only the
   // first index slots are used.
   int[] candidateArray =new int[listResultArray.length];
   for(int i = 0; i< listResultArray.length; i++){
       // This is a literal prefix test: every character left in base must appear as is at the
       // start of the entry.
       if(listResultArray[i].indexOf(base)==0){
       candidateArray[index]=i;
       index = index + 1;
       }
   }
   remove = new String();
   // Matches are joined with \n and no trailing newline; no match gives an empty string. A key
   // with a parent directory gets each match back under it, so that main removes it there.
   for(int j = 0; j < index; j++){
       if(j!=0){
           remove = remove.concat(RETURN_STRING);
       }
       if(slashPoint > 0){
           remove = remove.concat(parentDirectory + separator_char);
       }
       remove = remove.concat(listResultArray[candidateArray[j]]);
   }
   return remove;
}


    /**
     *使用法を表示します。
     *@param args java.lang.String[] コマンドライン引数から取り入れに書いたオーナーを格納する配列
     *@see java.lang.System#out
     */
    public static void printUsage(String[] args) {
        getMessageResource();
        System.out.println(MessageResource.getFormattedMessage(USAGE_MESSAGE, new String[] {MessageResource.getMessage(USAGE_MESSAGE)}));

        return;
    }


    /**
     * メイン
     */
    public static void main(String[] args) {

        // Interactive mode needs no arguments and a '/' file separator. Fewer than three arguments
        // print usage; otherwise args[0], args[1] and args[2] are read as path, owner and password.
        if (args.length == 0 && File.separatorChar == separator_char) {
            try {
                Remove removeObjectInteraction = new Remove();
                String[] resultInteraction = doInteraction(COMMAND_NAME);
                //URIが入力されていない場合はエラー吐き出し・終了する
                if (resultInteraction[0] == null || resultInteraction[0].length() == 0) {
                    getMessageResource();
                    System.err.println(MessageResource.getFormattedMessage(
                            DirectoryServerException.
                            URI_PARAMETER_NOT_FOUND,
                            new String[] {
                            MessageResource.getMessage(
                            DirectoryServerException.
                            URI_PARAMETER_NOT_FOUND)}));
                    System.exit(ERROR_EXIT_CODE);
                }
                //オーナーが入力されていない場合はエラー吐き出し・終了する
                if (resultInteraction[1] == null || resultInteraction[1].length() == 0) {
                    getMessageResource();
                    System.err.println(MessageResource.getFormattedMessage(DirectoryServerException.
                                                       OWNER_PARAMETER_NOT_FOUND,
                            new String[] {
                            MessageResource.getMessage(DirectoryServerException.
                            OWNER_PARAMETER_NOT_FOUND)}));
                    System.exit(ERROR_EXIT_CODE);
                }
                //パスワードが入力されていない場合はエラー吐き出し・終了する
                if (resultInteraction[2] == null || resultInteraction[2].length() == 0) {
                    getMessageResource();
                    System.err.println(MessageResource.getFormattedMessage(DirectoryServerException.
                            PASSWORD_PARAMETER_NOT_FOUND,
                            new String[] {
                            MessageResource.getMessage(DirectoryServerException.
                            PASSWORD_PARAMETER_NOT_FOUND)}));
                    System.exit(ERROR_EXIT_CODE);
                }
                //URI入力を変換
                URI newKey = removeObjectInteraction.getKey(resultInteraction[0]);
                if (newKey == null) {
                    getMessageResource();
                    System.err.println(MessageResource.getFormattedMessage(DirectoryServerException.
                            URI_PARAMETER_NOT_FOUND,
                            new String[] {
                            MessageResource.getMessage(DirectoryServerException.
                            URI_PARAMETER_NOT_FOUND)}));
                    System.exit(ERROR_EXIT_CODE);
                }
                //ルートパスは許されない。
                if (newKey.getPath().compareTo(File.separator) == 0) {
                    getMessageResource();
                    System.err.println(MessageResource.getFormattedMessage(Delete.DIRECTORY_PARAMETER_ERROR,
                            new String[] {
                            MessageResource.getMessage(
                            Delete.DIRECTORY_PARAMETER_ERROR)}));
                    System.exit(ERROR_EXIT_CODE);
                }
                boolean result =removeObjectInteraction.doRemove(newKey,
                        resultInteraction[1],
                        resultInteraction[2]);
                // Every failure path writes to standard error and exits with -1.
                if(!result){
                    getMessageResource();
                    System.err.println(MessageResource.getFormattedMessage(REMOVE_ERROR, new String[] {
                          MessageResource.getMessage(REMOVE_ERROR)}));
                     System.exit(ERROR_EXIT_CODE);
                }
            
            }
            catch (Exception e) {
                System.err.println(e.getMessage());
                System.exit(ERROR_EXIT_CODE);

            }


            return;
        }


        if (args.length < ARGUMENT_NUMBER) {
            printUsage(args);
            return;
        }
        Remove removeObject = new Remove();
        if (args[0] == null  || args[0].length() == 0) {
            getMessageResource();
            System.err.println(MessageResource.getFormattedMessage(DirectoryServerException.
                    URI_PARAMETER_NOT_FOUND,
                    new String[] {
                    MessageResource.getMessage(DirectoryServerException.
                    URI_PARAMETER_NOT_FOUND)}));
            System.exit(ERROR_EXIT_CODE);
        }
        if (args[1] == null || args[1].length() == 0) {
            getMessageResource();
            System.err.println(MessageResource.getFormattedMessage(DirectoryServerException.
                                               OWNER_PARAMETER_NOT_FOUND,
                    new String[] {
                    MessageResource.getMessage(DirectoryServerException.
                    OWNER_PARAMETER_NOT_FOUND)}));
            System.exit(ERROR_EXIT_CODE);
        }
        if (args[2] == null || args[2].length() == 0) {
            getMessageResource();
            System.err.println(MessageResource.getFormattedMessage(DirectoryServerException.
                                               PASSWORD_PARAMETER_NOT_FOUND,
                    new String[] {
                    MessageResource.getMessage(DirectoryServerException.
                    PASSWORD_PARAMETER_NOT_FOUND)}));
            System.exit(ERROR_EXIT_CODE);
        }


        //ワイルドカード指定の場合は該当するエントリの一覧を取得して削除する
        try {
            boolean result;
            //コマンドライン引数
            String[] clientArgument;
            // args[0] was checked non-empty above, so taking its last character stays in range and
            // lastCharacter is never null.
            String lastCharacter = args[0].substring(args[0].length() - 1);
            int argumentLength;
            // A trailing '*' expands to the entries getList finds, and each is removed in turn.
            // The first failure exits with earlier removals already done. No match removes nothing
            // and ends normally.
            if (lastCharacter != null && lastCharacter.compareTo(WILDCARD) == 0) {
                String stringList = removeObject.getList(args[0], args[1], args[2]);
                StringTokenizer stringToken = new StringTokenizer(stringList,
                        RETURN_STRING);
                clientArgument = new String[stringToken.countTokens()];
                for (int i = 0; i < clientArgument.length; i++) {
                    clientArgument[i] = stringToken.nextToken();
                }
                argumentLength = clientArgument.length;
            }
            else {
                // Without a trailing '*', argumentLength is 1, so only args[0] is removed.
                clientArgument = args;
                argumentLength = 1;
            }
            for (int i = 0; i < argumentLength; i++) {
                URI newKey = removeObject.getKey(clientArgument[i]);
                if (newKey == null) {
                    getMessageResource();
                    System.err.println(MessageResource.getFormattedMessage(DirectoryServerException.
                            URI_PARAMETER_NOT_FOUND,
                              new String[] {
                            MessageResource.getMessage(DirectoryServerException.
                           URI_PARAMETER_NOT_FOUND)}));
                     System.exit(ERROR_EXIT_CODE);
                }

                // The root check applies to every expanded entry as well.
                if (newKey.getPath().compareTo(String.valueOf(separator_char)) == 0) {
                    getMessageResource();
                    System.err.println(MessageResource.getFormattedMessage(Delete.DIRECTORY_PARAMETER_ERROR,
                              new String[] {
                            MessageResource.getMessage(Delete.DIRECTORY_PARAMETER_ERROR)}));
                    System.exit(ERROR_EXIT_CODE);
                }
                // Each removal logs in and out on its own, always with the owner and password from
                // args[1] and args[2].
                result = removeObject.doRemove(newKey, args[1], args[2]);
                if(!result){
                    getMessageResource();
                    System.err.println(MessageResource.getFormattedMessage(REMOVE_ERROR, new String[] {
                          MessageResource.getMessage(REMOVE_ERROR)}));
                     System.exit(ERROR_EXIT_CODE);
                }
            }

        }
        catch (Exception e) {
            System.err.println(e.getMessage());
            System.exit(ERROR_EXIT_CODE);
        }

    }

}
