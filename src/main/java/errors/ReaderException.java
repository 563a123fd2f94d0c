/*
 * Checked exception with no members beyond the default constructor.
 */
package errors;

public class ReaderException extends Exception {
}
