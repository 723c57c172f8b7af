/*
 * DirectoryServerException and Login are used below without imports or qualification, so both must
 * be classes in this same odir package; moving this class to another package breaks those
 * references unless imports are added.
 */
package odir;

/**
 * DirectoryServerのメッセージリソースのラッパクラスを宣言する。<BR>
 */
public class odir_jpn {
    /**
     * Joins each message key to its Japanese text, so every built entry has the form key, then
     * "=", then text. Some entries further down, such as "login :=ログイン：" and "Remove File
     * :=削除するファイル：", write the "=" directly inside one literal instead of using this constant.
     * Their key is the text before that "=", here "login :", and their Japanese text is the part
     * after it. Changing this value would therefore change only the entries built with the
     * constant, while those literal entries would still use "=".
     */
    private static final String MESSAGE_LIST_SEPARATOR = "=";
    /**
     * Table of Japanese messages, one string per entry, each made of an English key, the separator
     * and the Japanese text. Keys come either from constants on DirectoryServerException and Login
     * or from English literals for prompts, command usage lines, error titles and a confirmation
     * question. Spaces and punctuation in a key are kept exactly as written. For example, "Do you
     * want to delete " plus "=" plus the text gives "Do you want to delete =削除してよろしいですか？", whose
     * key ends in a space. Because the field is an instance field, each new odir_jpn builds its
     * own copy of the array. It is public and not final, so callers can replace the array or
     * change its elements.
     */
    public String[] jpn = {
                 DirectoryServerException.OWNER_PARAMETER_EXCEPTION
                            + MESSAGE_LIST_SEPARATOR
                            + "ユーザパラメターが異常です。"
                ,DirectoryServerException.OWNER_PARAMETER_NOT_FOUND
                            + MESSAGE_LIST_SEPARATOR
                            + "ユーザパラメターが異常です。"
                ,DirectoryServerException.PASSWORD_PARAMETER_EXCEPTION
                            + MESSAGE_LIST_SEPARATOR
                            + "パスワードパラメターが異常です。"
                ,DirectoryServerException.PASSWORD_PARAMETER_NOT_FOUND
                            + MESSAGE_LIST_SEPARATOR
                            + "パスワードパラメターが異常です。"
                ,DirectoryServerException.URI_PARAMETER_EXCEPTION
                            + MESSAGE_LIST_SEPARATOR
                            + "パスパラメターが異常です。"
                ,DirectoryServerException.URI_PARAMETER_NOT_FOUND
                            + MESSAGE_LIST_SEPARATOR
                            + "パスパラメターが異常です。"
                ,DirectoryServerException.BUSY_WAIT
                            + MESSAGE_LIST_SEPARATOR
                            + "処理中です。"
                ,DirectoryServerException.ENCRYPT_EXCEPTION
                            + MESSAGE_LIST_SEPARATOR
                            + "暗号化異常が発生しました。"

                ,DirectoryServerException.JAVA_RUNTIME_GET_RUNTIME
                            + MESSAGE_LIST_SEPARATOR
                            + "Java RuntimeパッケージのgetRuntime()で異常が発生しました。"
                ,"login :=ログイン："
                ,"password :=パスワード："
                ,"Remove File :=削除するファイル："
                ,"Directory :=ディレクトリ："
                ,Login.SESSION_KEY_MESSAGE
                            + MESSAGE_LIST_SEPARATOR
                            + "セッションキー："
                ,"Destination File :=新規ファイル："
                ,"SOURCE File :=複製元ファイル："
                ,DirectoryServerException.USER_ENTRY_NOT_FOUND_EXCEPTION
                            + MESSAGE_LIST_SEPARATOR
                            + "ユーザエントリが見つかりませんでした。"
                ,DirectoryServerException.HOME_DIRECTORY_NOT_FOUND
                            + MESSAGE_LIST_SEPARATOR
                            + "ホームディレクトリが見つかりませんでした。"
        ,DirectoryServerException.CANCEL_EXCEPTION
                            + MESSAGE_LIST_SEPARATOR
                            + "要求がキャンセルされました。"
        ,DirectoryServerException.TERMINAL_NAME_NOT_FOUND
                            + MESSAGE_LIST_SEPARATOR
                            + "端末名が見つかりませんでした。"
        ,"You must specify a directory path except root."
                            + MESSAGE_LIST_SEPARATOR
                            + "/ 以外のディレクトリを指定して下さい。"
        ,DirectoryServerException.ILLEGAL_COMMAND_NAME
                            + MESSAGE_LIST_SEPARATOR
                            + "不正なコマンド名が指定されました。"
        ,DirectoryServerException.URI_PARAMETER_NOT_FOUND
                            + MESSAGE_LIST_SEPARATOR
                            + "URIパラメータが見つかりません。"
        ,DirectoryServerException.SOURCE_PARAMETER_NOT_FOUND
                            + MESSAGE_LIST_SEPARATOR
                            + "ファイルパラメータが見つかりません。"
        ,DirectoryServerException.DESTINATION_PARAMETER_NOT_FOUND
                            + MESSAGE_LIST_SEPARATOR
                            + "ファイルパラメータが見つかりません。"
        ,DirectoryServerException.ILLEGAL_FORMAT_OF_FILE_LIST
                            + MESSAGE_LIST_SEPARATOR
                            + "不正なフォーマットでファイル名が指定されました。"


        ,"Do you want to delete "
                            + MESSAGE_LIST_SEPARATOR
                            + "削除してよろしいですか？"

        /* ヘルプメッセージ */
        ,"odir.List path owner password"
                            + MESSAGE_LIST_SEPARATOR
                            + "使用方法 java -classpath ./ odir.List ディレクトリ ユーザ パスワード"
        ,"odir.Execute owner password odir://host[:port]/file|file class_name method_name"
                            + MESSAGE_LIST_SEPARATOR
                            + "使用方法 java -classpath ./ odir.Execute ユーザ パスワード モジュール名 クラス名　メソッド"
        ,"odir.Get owner password odir://host[:port]/file|file file"
                            + MESSAGE_LIST_SEPARATOR
                            + "使用方法 java -classpath ./ odir.Get ユーザ パスワード 遠隔ファイルのURI ファイル"
        ,"odir.Put owner password file odir://host[:port]/path_of_file"
                            + MESSAGE_LIST_SEPARATOR
                            + "使用方法 java -classpath ./ odir.Put ユーザ パスワード ファイル 遠隔ファイルのURI"
        ,"odir.Remove owner password odir://host:port/file|file ..."
                            + MESSAGE_LIST_SEPARATOR
                            + "使用方法 java -classpath ./ odir.Remove ユーザ パスワード ファイル"
        ,"odir.Directory odir://host:port/directory|directory owner password"
                            + MESSAGE_LIST_SEPARATOR
                            + "使用方法 java -classpath ./ odir.Directory ディレクトリ ユーザ パスワード"
        ,"odir.Delete odir://host:port/directory|directory owner password"
                            + MESSAGE_LIST_SEPARATOR
                            + "使用方法 java -classpath ./ odir.Delete ディレクトリ ユーザ パスワード"
        ,"odir.Login user_name password"
                            + MESSAGE_LIST_SEPARATOR
                            + "使用方法 java -classpath ./ odir.Login ユーザ パスワード"
        ,"odir.Logout session"
                            + MESSAGE_LIST_SEPARATOR
                            + "使用方法 java -classpath ./ odir.Logout セッションキー"
        ,"odir.Register user_name password"
                            + MESSAGE_LIST_SEPARATOR
                            + "使用方法 java -classpath ./ odir.Register ユーザ パスワード"
        ,"odir.User owner password"
                            + MESSAGE_LIST_SEPARATOR
                            + "使用方法 java -classpath ./ odir.User ユーザ パスワード"
        ,"odir.Erase user_name password"
                            + MESSAGE_LIST_SEPARATOR
                            + "使用方法 java -classpath ./ odir.Erase ユーザ パスワード"

        ,"Entry"
                            + MESSAGE_LIST_SEPARATOR
                            + "エントリ"
        ,"Session : "
                            + MESSAGE_LIST_SEPARATOR
                            + "セッションキー"
        ,"Logging Message in DirectoryServer"
                            + MESSAGE_LIST_SEPARATOR
                            + "ログメッセージ DirectoryServer "
        ,"Logout error"
                            + MESSAGE_LIST_SEPARATOR
                            + "ログアウト処理で異常が発生しました。"


        ,Login.LOGIN_ERROR
                            + MESSAGE_LIST_SEPARATOR
                            + "ログイン処理で異常が発生しました。"
        ,"Register Error"
                            + MESSAGE_LIST_SEPARATOR
                            + "ユーザ登録処理で異常が発生しました。"
        ,"User Error"
                            + MESSAGE_LIST_SEPARATOR
                            + "ユーザリストの参照処理で異常が発生しました。"
        ,"Erase Error"
                            + MESSAGE_LIST_SEPARATOR
                            + "ユーザ登録の削除処理で異常が発生しました。"


        ,"System held the exclusive status. Do you want to execute Get operation (yes/no) ?"
                            + MESSAGE_LIST_SEPARATOR
                            + "システムが排他状態です。強制的に実行してよろしいですか(yes/no)？"
        ,"Directory Error"
                            + MESSAGE_LIST_SEPARATOR
                            + "ディレクトリ作成処理で異常が発生しました。"
        ,"Delete error."
                            + MESSAGE_LIST_SEPARATOR
                            + "ディレクトリの削除処理で異常が発生しました。"
        ,"List Error"
                            + MESSAGE_LIST_SEPARATOR
                            + "一覧表示処理で異常が発生しました。"
        ,"Put error."
                            + MESSAGE_LIST_SEPARATOR
                            + "ファイルの送信処理で異常が発生しました。"
        ,"Get error."
                            + MESSAGE_LIST_SEPARATOR
                            + "ファイルの取得処理で異常が発生しました。"
        ,"Remove error."
                            + MESSAGE_LIST_SEPARATOR
                            + "ファイルの削除処理で異常が発生しました。"
        ,"Execute error."
                            + MESSAGE_LIST_SEPARATOR
                            + "ファイルの実行処理で異常が発生しました。"

        ,DirectoryServerException.NETWORK_ADDRESS_ERROR_EXCEPTION
                            + MESSAGE_LIST_SEPARATOR
                            + "ネットワークアドレスが異常です。"

        , "Session Key Format error exception"
                            + MESSAGE_LIST_SEPARATOR
                            + "セッションキーのフォーマットが異常です。"

        ,DirectoryServerException.CLASS_ERROR_EXCEPTION
                            + MESSAGE_LIST_SEPARATOR
                            + "指定されたクラスが見つかりませんでした。"
        ,DirectoryServerException.METHOD_PARAMETER_EXCEPTION
                            + MESSAGE_LIST_SEPARATOR
                            + "メソッドパラメータが不正です。"

        ,DirectoryServerException.NOT_SUPPORT_RETURN_TYPE_EXCEPTION
                            + MESSAGE_LIST_SEPARATOR
                            + "サポートされていない戻り値タイプが指定されました。"

        ,DirectoryServerException.SPLIT_NUMBER_PARAMETER_EXCEPTION
                            + MESSAGE_LIST_SEPARATOR
                            + "不正な分割転送回数が指定されました。"
        ,DirectoryServerException.SESSION_TIMEOUT
                            + MESSAGE_LIST_SEPARATOR
                            + "セッションがタイムアウトしました。"
        ,DirectoryServerException.ENTRY_ALREADY_EXIST
                            + MESSAGE_LIST_SEPARATOR
                            + "ファイルが既に存在しています。"
        ,DirectoryServerException.JAVA_CLASS_FOR_NAME
                            + MESSAGE_LIST_SEPARATOR
                            + "クラスの取得で異常が発生しました。"
        ,DirectoryServerException.JAVA_URL_EXCEPTION
                            + MESSAGE_LIST_SEPARATOR
                            + "URLの生成に失敗しました。"
        ,DirectoryServerException.JAVA_DATA_INPUT_STREAM
                            + MESSAGE_LIST_SEPARATOR
                            + "DataInputStreamの生成で異常が発生しました。"
        ,DirectoryServerException.JAVA_DATA_INPUT_STREAM_READ_LINE
                            + MESSAGE_LIST_SEPARATOR
                            + "データ読み込み処理で異常が発生しました。"
        ,DirectoryServerException.JAVA_OBJECT_INPUT_STREAM_READ_OBJECT
                            + MESSAGE_LIST_SEPARATOR
                            + "読み込み処理で異常が発生しました。"
        ,DirectoryServerException.JAVA_OBJECT_INPUT_STREAM_CLOSE
                            + MESSAGE_LIST_SEPARATOR
                            + "ObjectInputStreamのクローズ処理で異常が発生しました。"
        ,DirectoryServerException.JAVA_OBJECT_INPUT_STREAM
                            + MESSAGE_LIST_SEPARATOR
                            + "ObjectInputStreamの生成で異常が発生しました。"
        ,DirectoryServerException.JAVA_OBJECT_OUTPUT_STREAM_WRITE_OBJECT
                            + MESSAGE_LIST_SEPARATOR
                            + "書き込み処理で異常が発生しました。"
        ,DirectoryServerException.JAVA_OBJECT_OUTPUT_STREAM_CLOSE
                            + MESSAGE_LIST_SEPARATOR
                            + "ObjectOutputStreamのクローズ処理で異常が発生しました。"
        ,DirectoryServerException.JAVA_OBJECT_OUTPUT_STREAM
                            + MESSAGE_LIST_SEPARATOR
                            + "ObjectOutputStreamの生成で異常が発生しました。"

        ,DirectoryServerException.JAVA_FILE_INPUT_STREAM
                            + MESSAGE_LIST_SEPARATOR
                            + "指定されたファイルが見つかりませんでした。"
        ,DirectoryServerException.JAVA_FILE_INPUT_STREAM_READ
                            + MESSAGE_LIST_SEPARATOR
                            + "読み込み処理で異常が発生しました。"
        ,DirectoryServerException.JAVA_FILE_OUTPUT_STREAM_CLOSE
                            + MESSAGE_LIST_SEPARATOR
                            + "FileOutputStreamの終了処理で異常が発生しました。"
        ,DirectoryServerException.JAVA_FILE_OUTPUT_STREAM
                            + MESSAGE_LIST_SEPARATOR
                            + "指定されたファイルが見つかりませんでした。"
        ,DirectoryServerException.JAVA_FILE_OUTPUT_STREAM_WRITE
                            + MESSAGE_LIST_SEPARATOR
                            + "データの書き込み処理で異常が発生しました。"
        ,DirectoryServerException.ILLEGAL_COMMAND_NAME
                            + MESSAGE_LIST_SEPARATOR
                            + "不正なコマンド名が指定されました。"

    };

    /**
     * Public instance array created with zero elements, so a loop over it runs no times and
     * reading any index throws ArrayIndexOutOfBoundsException. Like jpn, it is not final, so a
     * caller holding an instance can assign a different array to it.
     */
    public String[] format = {};

}
/**
 * A lone semicolon after the class body is an empty top-level declaration that the Java compiler
 * accepts. It declares nothing and has no effect on the class.
 */
;
//end of class
