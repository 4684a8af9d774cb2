// Stand-in for the ENOVIA (matrix) client library: the checked error of database calls (unknown tenant, unreachable database).
package matrix.util;

public class MatrixException extends Exception {

    private static final long serialVersionUID = 1L;

    public MatrixException(final String message) {
        super(message);
    }

    public MatrixException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
