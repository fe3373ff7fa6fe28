package animation;

/**
 * How the selection moves between indicator dots. DROP needs room for the dot falling across the
 * main axis.
 */
public enum IndicatorMode {
    DROP
}
