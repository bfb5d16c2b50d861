/*
 * Carries a failed request's numeric code and user-facing message as a checked exception, so
 * callers can branch on the code: the constants split it into client-side failures (negative) and
 * server answers. The two predicates are shortcuts for the cases callers handle most often.
 */
package cn.galmevex.bbs.net.response;

/**
 * A failed request: the server's error answer ({"code": n, "msg": "..."}), or a client-side failure
 * with a negative code. The message is shown to the user as it is.
 */
public class ApiException extends Exception {
    /**
     * The server could not be reached.
     */
    public static final int NETWORK_ERROR = -1;
    /**
     * The answer was not the JSON the client expects.
     */
    public static final int BAD_RESPONSE = -2;
    /**
     * The server's answer to a request without a valid token.
     */
    public static final int NOT_LOGGED_IN = 1701;

    /**
     * Fixed at construction; the message is kept by Exception and returned by getMessage.
     */
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean isNetworkError() {
        return code == NETWORK_ERROR;
    }

    /**
     * True only for code 1701; every other server code, and every negative code, gives false.
     */
    public boolean isNotLoggedIn() {
        return code == NOT_LOGGED_IN;
    }
}
