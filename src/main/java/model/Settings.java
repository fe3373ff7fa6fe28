/*
 * Mutable holder for a version number, a title and a list of item strings.
 */
package model;

import java.util.List;

public class Settings {
    private int version;
    private String title;
    private List<String> items;

    public int getVersion() {
        return version;
    }

    public List<String> getItems() {
        return items;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getItems.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }
}
