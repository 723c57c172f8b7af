/*
 * Shows the entries a user manages as roots on the directory server, taking owner and password
 * either from two command-line arguments or, when there are none on a system whose file separator
 * is '/', from the prompts of Register.doInteraction. main checks both values, then doUser seals
 * the password, logs in, asks the server for the user's entries and logs out. main prints a header
 * line and then each newline-separated entry. Any failure is printed to standard error and ends
 * the process with ERROR_EXIT_CODE.
 */
package odir;

import java.io.File;
import java.util.StringTokenizer;

import javax.crypto.SealedObject;

/*
 * <p>Title: キー指定型ディレクトリサーバ</p>
 * <p>Description: ログインユーザーが管理しているデータエントリー(ユーザー設定のディレクトリ)を表示するコマンドです。</p>
 * <DIV lang="ja">
 * odir.Userコマンドを実行しているログインユーザーがルートディレクトリとして管理しているデータエントリ(ユーザー設定のディレクトリ群)を表示します。
 * コマンドライン引数(引数の個数:2、2個の引数定義は以下の通り)
 * 1.オーナーを表す文字列 
 * 2.パスワードを表す文字列
 * </DIV>
 * <DIV lang="en">
 * show data entry of logged in user in odir database(odir user's data entry).
 * Command Line arguments(argument number:2) 
 * 1.Owner, 2.Password
 * </DIV>
 * @see DirectoryServer#user(String sessionID)
 */


public class User extends DirectoryBase {

    /**
     * 使用法
     */
    public static final String USER_USAGE_MESSAGE ="odir.User owner password";
    /** 改行文字列*/
    public final static String RETURN_STRING = "\n";

    //このクラス名
    public static final String COMMAND_NAME = "odir.User";

    /** スキーム文字列 */
    public final static String SCHEME_STRING = "odir";

    /** エラー識別文字列 */
    public static final String USER_ERROR = "User Error";
    /** ユーザーがルートとして利用しているディレクトリ情報表示文字列 */
    public static final String USER_ENTRY_MESSAGE = "Entry";


    //引数の個数
    public static final int ARGUMENT_NUMBER = 2;
    /** UNIXシステムで使われるセパレータ文字 */
    public final static char separator_char = '/';

    /**
    *引数がない場合の対話型ユーザーインターフェース
    *
    *@paream String args 空配列 引数指定がないかをチェックしているだけ
    *@return String[] result {ownerString,passwordString}
    *@exception Exception エラーがある場合
    */
    public static String[] doInteraction(String args)
            throws Exception {
        // A null or empty command name is rejected before any prompting; main always passes
        // COMMAND_NAME, so that path gets past this check.
        if (args == null || args.length() == 0) {
            getMessageResource();
            throw new DirectoryServerException(MessageResource.getFormattedMessage(
                    Register.ILLEGAL_COMMAND_NAME,
                    new String[] {
                    MessageResource.getMessage(Register.ILLEGAL_COMMAND_NAME)}));
        }
        // The array holds owner at index 0 and password at index 1, the order main and doUser
        // expect.
        String result[] = new String[ARGUMENT_NUMBER];
        String[] tempResult;
        try {
            // Register.doInteraction does the prompting and must return at least two elements; its
            // exception reaches the caller unchanged.
            tempResult = Register.doInteraction(args);
        }
        catch (Exception e) {
            throw e;
        }
        // Only the first two values are kept, as owner and password; anything past index 1 is
        // dropped.
        result[0] = tempResult[0];
        result[1] = tempResult[1];
        return result;
    }

    /**
     * Userロジック
     * 実際に認識がなされてディレクトリ情報を表示してくれるメソッドである。
     * @param owner ログインユーザーを認識するためのユーザー名
     * @param password ログインユーザーを認識するためのパスワード
     * @exception Exception 引数が不足している場合やサーバ処理でエラーが発生した場合
     * @return ログインユーザーが管理しているデータエントリー(ユーザー設定のディレクトリ)
     */
    public String doUser( String owner, String password)   throws
           Exception  {
        SealedObject passwordObject;
        DirectoryServer directory ;
        String sessionId;
        // An empty owner counts as missing, so no server call is made without a user name.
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
            // Only null is rejected here; an empty password goes on to sealing and login, although
            // main refuses empty passwords before it calls this method.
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
                    // The sealed password is what login accepts; if sealing fails, the exception
                    // is rethrown and no login is tried.
                    passwordObject = getSealedPassword(password);
                }
                catch (Exception e) {
                    throw e;
                }

                try {
                    // Each call makes its own server object, and the session id from login is used
                    // for both the user query and logout.
                    directory = new DirectoryServer();
                    //ログイン
                    sessionId = directory.login(owner, passwordObject);

                    String userList;
                    try {
                        // Logout sits in the finally block, so the session ends even when the
                        // query throws; an exception thrown by logout itself would replace the
                        // query's exception.
                        userList = directory.user(sessionId);
                    }
                    finally {
                        //ログアウト
                        directory.logout(sessionId);
                    }
                    // The raw newline-separated text is returned for main to split into lines.
                    return userList;
                }
                catch (Exception e) {
                    throw e;
                }

            }
        }
    }

    /**
    *使用法を表示します。
    *@param args java.lang.String[] コマンドライン引数から取り入れに書いたオーナーを格納する配列
    *@see java.lang.System#out
    */
    public static void printUsage(String[] args) {
        getMessageResource();
        System.out.println(MessageResource.getFormattedMessage(USER_USAGE_MESSAGE, new String[] {
                         MessageResource.getMessage(USER_USAGE_MESSAGE)}));

        return;
    }

    /**
    *このクラスのメインプログラムです。
    * @param args java.lang.String[] コマンドライン引数から取り入れる。owner、パスワードが指定される
    */
    public static void main(String[] args) {

        // Exactly two arguments run directly. No arguments on a '/' system start the prompts; any
        // other count, for example one, three, or none on a system using '\', prints usage.
        if (args.length != ARGUMENT_NUMBER) {

            //対話型
            if (args.length == 0 && File.separatorChar == separator_char) {
                // System.exit inside this block ends the process at once, so the later checks and
                // the listing run only when each value is present.
                try {
                    User interactionObject = new User();
                    String[] resultInteraction = doInteraction(COMMAND_NAME);
                    //オーナーが入力されていない場合はエラー吐き出し・終了する
                    if (resultInteraction[0] == null || resultInteraction[0].length() == 0) {
                        getMessageResource();
                        System.err.println(MessageResource.getFormattedMessage(DirectoryServerException.
                            OWNER_PARAMETER_NOT_FOUND,
                            new String[] {MessageResource.getMessage(
                            DirectoryServerException.
                            OWNER_PARAMETER_NOT_FOUND)}));
                        System.exit(ERROR_EXIT_CODE);
                    }

                    //パスワードが入力されていない場合はエラー吐き出し・終了する
                    if (resultInteraction[1] == null || resultInteraction[1].length() == 0) {
                        getMessageResource();
                        System.err.println(MessageResource.getFormattedMessage(DirectoryServerException.
                            PASSWORD_PARAMETER_NOT_FOUND,
                            new String[] {MessageResource.getMessage(
                            DirectoryServerException.
                            PASSWORD_PARAMETER_NOT_FOUND)}));
                        System.exit(ERROR_EXIT_CODE);
                    }

                    // Only non-empty values get here, because each failed check above has already
                    // exited.
                    String resultString = interactionObject.doUser(resultInteraction[0],
                            resultInteraction[1]);
                    // StringTokenizer skips empty tokens, so a result of "/a\n\n/b" prints the
                    // header followed by "/a" and "/b".
                    StringTokenizer resultToken = new StringTokenizer(resultString,
                            RETURN_STRING);
                    //エントリー数を数える

                    int entryLength = resultToken.countTokens();
                    getMessageResource();
                    System.out.println(MessageResource.getFormattedMessage(USER_ENTRY_MESSAGE, new String[] {MessageResource.getMessage(USER_ENTRY_MESSAGE)}));

                    // The count is taken before the loop, so nextToken is called exactly once for
                    // each entry and never runs past the end.
                    for (int i = 0; i < entryLength; i++) {
                        String resultEntry = resultToken.nextToken();
                        System.out.println(resultEntry);

                    }

                }
                catch (Exception e) {
                    // Failures from prompting, sealing, login or the query all end up here, and
                    // only the exception's message is printed.
                    System.err.println(e.getMessage());
                    System.exit(ERROR_EXIT_CODE);

                }


                return;
            }
            // With no arguments on a system whose separator is not '/', no prompting is done and
            // only the usage text is shown.
            printUsage(args);

            return;
        }
        // The object is created before the checks; an empty argument exits below before it is
        // used.
        User userObject = new User();
        //引数指定でオーナーが入力されていない場合はエラー吐き出し・終了する。
        if (args[0] == null || args[0].length() == 0) {
            // Owner is checked before password, so when both are empty only the owner error is
            // printed.
            getMessageResource();
            System.err.println(MessageResource.getFormattedMessage(DirectoryServerException.
                    OWNER_PARAMETER_NOT_FOUND,
                    new String[] {
                    MessageResource.getMessage(DirectoryServerException.
                    OWNER_PARAMETER_NOT_FOUND)}));
            System.exit(ERROR_EXIT_CODE);
        }
        //引数指定でパスワードが入力されていない場合はエラー吐き出し・終了する
        if (args[1] == null || args[1].length() == 0) {
            getMessageResource();
            System.err.println(MessageResource.getFormattedMessage(DirectoryServerException.
                    PASSWORD_PARAMETER_NOT_FOUND,
                    new String[] {
                    MessageResource.getMessage(DirectoryServerException.
                    PASSWORD_PARAMETER_NOT_FOUND)}));
            System.exit(ERROR_EXIT_CODE);
        }
      //ユーザが管理しているデータエントリー情報取得

        try {
            // Gives the same output as the interactive path: a header, then one entry per line.
            String resultString = userObject.doUser(args[0], args[1]);
            StringTokenizer resultToken = new StringTokenizer(resultString,
                    RETURN_STRING);
            //エントリー数を数える

            int entryLength = resultToken.countTokens();
            getMessageResource();
            System.out.println(MessageResource.getFormattedMessage(USER_ENTRY_MESSAGE, new String[] {MessageResource.getMessage(USER_ENTRY_MESSAGE)}));

            for (int i = 0; i < entryLength; i++) {
                String resultEntry = resultToken.nextToken();
                System.out.println(resultEntry);

            }

        }
        catch (Exception e) {
            // Any exception from doUser is reported by its message alone, and the process ends
            // with the error exit code.
            System.err.println(e.getMessage());
            System.exit(ERROR_EXIT_CODE);

        }
    }
}
