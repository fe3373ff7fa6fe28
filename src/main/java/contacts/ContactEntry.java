/*
 * Mutable holder for one address-book contact: an int id, a display name and its phone numbers,
 * filled through setters.
 */
package contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * One device address-book contact: its id, display name and phone numbers.
 */
public class ContactEntry {
    private int id;
    private String name;
    /**
     * Starts empty, so getPhones returns a list until setPhones passes null. Callers receive the
     * stored list itself.
     */
    private List<String> phones = new ArrayList<>();

    public ContactEntry() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }
}
