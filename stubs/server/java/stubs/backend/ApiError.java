package stubs.backend;

/** A refused request: answered as {"errcode": code, "errmsg": message}. */
public class ApiError extends RuntimeException {

    public final String code;

    public ApiError(String code, String message) {
        super(message);
        this.code = code;
    }
}
