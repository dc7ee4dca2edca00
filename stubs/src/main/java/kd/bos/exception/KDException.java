/* Stand-in for the host platform's exception carrying an error code. */
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage());
    }

    protected KDException(String message) {
        super(message);
    }
}
