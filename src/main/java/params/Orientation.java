package params;

/**
 * The axis along which indicator dots are laid out.
 */
public enum Orientation {
    HORIZONTAL
}
