// Stand-in for expandablerecyclerview's com.thoughtbot.expandablerecyclerview.models.ExpandableList
// (not served): the groups with their expanded flags, and the mapping between list positions
// (a header row per group plus a row per child of an expanded group) and group/child indexes.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableList {

    public List<? extends ExpandableGroup> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expandedGroupIndexes = new boolean[groups.size()];
    }

    int rowsOf(int groupIndex) {
        return expandedGroupIndexes[groupIndex] ? groups.get(groupIndex).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) count += rowsOf(i);
        return count;
    }

    /** {groupIndex, childIndex} for a list position; childIndex is -1 on a group header row. */
    public int[] getUnflattenedPosition(int flatPosition) {
        int remaining = flatPosition;
        for (int i = 0; i < groups.size(); i++) {
            int rows = rowsOf(i);
            if (remaining < rows) return new int[]{i, remaining - 1};
            remaining -= rows;
        }
        throw new IndexOutOfBoundsException("position " + flatPosition + " of " + getVisibleItemCount());
    }

    public int getFlattenedGroupIndex(int groupIndex) {
        int position = 0;
        for (int i = 0; i < groupIndex; i++) position += rowsOf(i);
        return position;
    }
}
