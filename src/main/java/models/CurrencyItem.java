package models;

/**
 * A currency offered in a spinner: an id, the currency code (USD, CDF, ...) and the region it is
 * offered for. The spinner shows the code.
 */
public class CurrencyItem {
    private String id;
    private String code;
    private String region;
    private boolean selected;

    public CurrencyItem(String id, String code, String region) {
        this.id = id;
        this.code = code;
        this.region = region;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getCurrency() {
        return code;
    }

    public String getName() {
        return code;
    }

    /** Marks this currency as the one chosen. */
    public void select() {
        selected = true;
    }

    public void activate() {
        select();
    }

    @Override
    public String toString() {
        return code;
    }
}
