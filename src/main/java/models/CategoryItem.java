package models;

/**
 * An entry of a spinner: a code sent to the server (a state code, a document type, a filter
 * number), the name shown, and the country or region it belongs to.
 */
public class CategoryItem {
    private String code;
    private String name;
    private String region;

    public CategoryItem(String code, String name, String region) {
        this.code = code;
        this.name = name;
        this.region = region;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return code;
    }

    public String getValue() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
