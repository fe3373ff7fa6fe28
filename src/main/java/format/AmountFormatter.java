/*
 * Base for amount formatters: subclasses supply format(float), and the three helper methods each
 * pass a float to it, so settings and amountValue do not change the result.
 */
package format;

import settings.FormatSettings;
import values.AmountValue;

public abstract class AmountFormatter {
	public abstract String format(float amount);

    public String formatWithSettings(float amount, FormatSettings settings) {
        return this.format(amount);
    }

    public String formatAmount(AmountValue amount) {
        return this.format(amount.getValue());
    }

    public String formatValue(float amount, AmountValue amountValue) {
        return this.format(amount);
    }

}
