/*
 * Immutable snapshot of an operation for the screen, created only through the static factories.
 * Each factory fills just the field its status uses and leaves the other null.
 */
package authmodel;

/**
 * A result published to the screen: loading, a value, or a failure.
 */
public final class UiState<T> {
    public enum Status { LOADING, SUCCESS, FAILURE }

    private final Status status;
    private final T value;
    private final Exception exception;

    private UiState(Status status, T value, Exception exception) {
        this.status = status;
        this.value = value;
        this.exception = exception;
    }

    /**
     * There is no value to infer T from, so T comes from the caller's target type.
     */
    public static <T> UiState<T> loading() {
        return new UiState<>(Status.LOADING, null, null);
    }

    public static <T> UiState<T> success(T value) {
        return new UiState<>(Status.SUCCESS, value, null);
    }

    public static <T> UiState<T> failure(Exception exception) {
        return new UiState<>(Status.FAILURE, null, exception);
    }
}
