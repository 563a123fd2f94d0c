package exceptions;

/**
 * Thrown when a new multireddit would take a name the user already has.
 */
public class MultiNameConflictException extends Exception {
}
