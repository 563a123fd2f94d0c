package app.holder;

/**
 * An event posted on the event bus that carries nothing; its type says what happened.
 */
public class BaseHolder {
}
