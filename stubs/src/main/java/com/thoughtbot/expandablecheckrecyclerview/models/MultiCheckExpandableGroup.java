// Stand-in for expandablecheckrecyclerview's
// com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup (not served): a group
// whose children are checked and unchecked independently of each other.
package com.thoughtbot.expandablecheckrecyclerview.models;

import java.util.List;

public class MultiCheckExpandableGroup extends CheckedExpandableGroup {

    public MultiCheckExpandableGroup(String title, List items) {
        super(title, items);
    }

    @Override
    public void onChildClicked(int childIndex, boolean checked) {
        if (checked) checkChild(childIndex);
        else unCheckChild(childIndex);
    }
}
