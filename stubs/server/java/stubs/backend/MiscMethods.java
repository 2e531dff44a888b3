package stubs.backend;

/** The back-end stand-in's methods for this area of the app (see Backend). */
final class MiscMethods {

    static void register(Backend b) {
    }
}
