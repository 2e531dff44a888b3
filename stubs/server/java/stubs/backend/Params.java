package stubs.backend;

import java.util.Map;

/** The parameters of one request to the back-end stand-in. */
public final class Params {

    private final Map<String, String> values;

    Params(Map<String, String> values) {
        this.values = values;
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    /** The value without surrounding blanks, "" when missing. */
    public String get(String key) {
        String v = values.get(key);
        return v == null ? "" : v.trim();
    }

    /** The value, which must be there: a missing or empty one answers errcode "1". */
    public String require(String key) {
        String v = get(key);
        if (v.isEmpty()) {
            throw new ApiError("1", "missing parameter " + key);
        }
        return v;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
