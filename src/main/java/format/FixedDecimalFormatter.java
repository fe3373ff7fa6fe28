/*
 * Formats floats with thousands grouping and a decimal count fixed in the constructor; the symbols
 * follow the default locale and DecimalFormat rounds half-even.
 */
package format;

import java.text.DecimalFormat;

public class FixedDecimalFormatter extends AmountFormatter
{
    protected DecimalFormat formatter;
    protected int decimals;

    public FixedDecimalFormatter(int decimals) {
        this.decimals = decimals;

        StringBuffer strBuf = new StringBuffer();
        for(int i = 0; i < decimals; i++) {
            if(i == 0)
                strBuf.append(".");
            strBuf.append("0");
        }

        String numFormat = "###,###,###,##0" + strBuf.toString();
        formatter = new DecimalFormat(numFormat);
    }

    @Override
    public String format(float fval) {
        // Example with 2 decimals in a locale using comma grouping and a decimal point: 1234.5f
        // gives "1,234.50".
        return formatter.format(fval);
    }

    public int getDecimals() {
        return decimals;
    }

}
