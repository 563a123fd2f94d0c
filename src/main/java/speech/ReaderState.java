/*
 * Abstract base with no members; subclasses are singleton state markers compared by identity.
 */
package speech;

public abstract class ReaderState {
    protected ReaderState() {

    }
}
