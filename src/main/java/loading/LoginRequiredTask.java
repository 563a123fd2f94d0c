package loading;

/**
 * A failed load that only a logged-in user can run.
 */
public interface LoginRequiredTask {
}
