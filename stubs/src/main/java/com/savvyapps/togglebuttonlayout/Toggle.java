// Stand-in for togglebuttonlayout's com.savvyapps.togglebuttonlayout.Toggle (not served): one toggle
// of a ToggleButtonLayout (its id and title).
package com.savvyapps.togglebuttonlayout;

public class Toggle {

    private final int id;
    private final CharSequence title;

    public Toggle(int id, CharSequence title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public String toString() {
        return "Toggle(id=" + id + ", title=" + title + ")";
    }
}
