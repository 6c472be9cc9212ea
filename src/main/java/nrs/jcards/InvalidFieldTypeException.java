package nrs.jcards;

/**
 * Used to flag incorrect fields types in db files.
 */
public class InvalidFieldTypeException extends Exception {
    public InvalidFieldTypeException(String message) {
        super(message);
    }
}
