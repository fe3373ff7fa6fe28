package params;

public enum Orientation {
    HORIZONTAL,
    VERTICAL
}
