package stubs.backend;

/** A request that the back-end stand-in refuses: answered as {"errcode": code, "errmsg": message}. */
public class ApiError extends RuntimeException {

    public final String code;

    public ApiError(String code, String message) {
        super(message);
        this.code = code;
    }
}
