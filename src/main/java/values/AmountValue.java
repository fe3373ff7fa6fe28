/*
 * Holds one float amount, fixed at construction and read through getValue.
 */
package values;

/**
 * An amount to format.
 */
public class AmountValue {
    private final float value;

    public AmountValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
