package zalnomex.sdk;

/**
 * One method only, so lambdas and method references can implement it.
 */
public interface NamedSource {

    String getName();
}
