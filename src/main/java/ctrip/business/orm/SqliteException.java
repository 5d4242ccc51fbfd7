package ctrip.business.orm;

/** A failed SQL statement of DbManage, with the statement in its message. */
public class SqliteException extends Exception {
    public SqliteException(String message) {
        super(message);
    }

    public SqliteException(String message, Throwable cause) {
        super(message, cause);
    }
}
