package items;

/**
 * An entry of a spinner: the value sent (an event id, a period in days, "now"), the label shown,
 * and the region it belongs to.
 */
public class EventItem {
    private String value;
    private String label;
    private String region;

    public EventItem(String value, String label, String region) {
        this.value = value;
        this.label = label;
        this.region = region;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
