package app.gfy;

/**
 * What a ResultRelay passes on once it is registered.
 */
public interface RelayTarget extends AppStrings {
}
