/*
 * Checked exception that carries an error message. The error code passed in is not stored.
 */
package app.error;

public class ApiException extends Exception {

    public ApiException(int errCode, String errMsg) {
        super(errMsg);
    }

}
