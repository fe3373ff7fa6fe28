package format;

import settings.FormatSettings;
import values.AmountValue;

public abstract class AmountFormatter {
	public abstract String format(float paramAmount);

    public String formatWithSettings(float paramFloat, FormatSettings paramFormatSettings) {
        return this.format(paramFloat);
    }

    public String formatAmount(AmountValue paramAmountValue) {
        return this.format(paramAmountValue.getValue());
    }

    public String formatValue(float paramFloat, AmountValue paramAmountValue) {
        return this.format(paramFloat);
    }

}
