package tw.com.galberia.publib;

/** Stand-in for the maker's library (tw.com.galberia.publib): an expected, user-facing error. */
public class SuperBearException extends Exception {
    public SuperBearException(String message) {
        super(message);
    }
}
