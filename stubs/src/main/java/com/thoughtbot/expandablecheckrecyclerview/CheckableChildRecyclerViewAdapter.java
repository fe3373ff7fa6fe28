// Stand-in for expandablecheckrecyclerview's
// com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter (not served): a
// RecyclerView adapter over groups (a header row each) whose expanded groups also show one checkable
// row per child. Tapping a header expands or collapses it; tapping a child checks or unchecks it in
// its group. Written from this app's callers.
package com.thoughtbot.expandablecheckrecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class CheckableChildRecyclerViewAdapter<GVH extends GroupViewHolder, CCVH extends CheckableChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CHILD = 1;
    private static final int GROUP = 2;

    protected ExpandableList expandableList;

    public CheckableChildRecyclerViewAdapter(List<? extends CheckedExpandableGroup> groups) {
        expandableList = new ExpandableList(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract CCVH onCreateCheckChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCheckChildViewHolder(CCVH holder, int flatPosition, CheckedExpandableGroup group, int childIndex);

    public List<? extends ExpandableGroup> getGroups() {
        return expandableList.groups;
    }

    /** Expands a collapsed group or collapses an expanded one; returns whether it is now expanded. */
    public boolean toggleGroup(int flatPos) {
        int groupIndex = expandableList.getUnflattenedPosition(flatPos)[0];
        int headerPos = expandableList.getFlattenedGroupIndex(groupIndex);
        int childCount = expandableList.groups.get(groupIndex).getItemCount();
        boolean expand = !expandableList.expandedGroupIndexes[groupIndex];
        expandableList.expandedGroupIndexes[groupIndex] = expand;
        // The library's adapter also calls notifyItemChanged on the header row when a group
        // expands or collapses. This stub notifies only the child range, so the header row is not
        // rebound.
        if (childCount > 0) {
            if (expand) notifyItemRangeInserted(headerPos + 1, childCount);
            else notifyItemRangeRemoved(headerPos + 1, childCount);
        }
        return expand;
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getUnflattenedPosition(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(new GroupViewHolder.OnGroupClickListener() {
                @Override
                public void onGroupClick(int flatPos) {
                    if (flatPos != RecyclerView.NO_POSITION) toggleGroup(flatPos);
                }
            });
            return holder;
        }
        CCVH holder = onCreateCheckChildViewHolder(parent, viewType);
        holder.setOnChildCheckedListener(new CheckableChildViewHolder.OnChildCheckedListener() {
            @Override
            public void onChildCheckChanged(View view, boolean checked, int flatPos) {
                if (flatPos == RecyclerView.NO_POSITION) return;
                // In the library, a check also notifies a range change over the group's children
                // and reaches a child click listener if one is set. This stub only updates the
                // group's flags, so other child rows are not rebound.
                int[] pos = expandableList.getUnflattenedPosition(flatPos);
                ((CheckedExpandableGroup) expandableList.groups.get(pos[0])).onChildClicked(pos[1], checked);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] pos = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.groups.get(pos[0]);
        if (pos[1] < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            CheckedExpandableGroup checkedGroup = (CheckedExpandableGroup) group;
            CCVH childHolder = (CCVH) holder;
            childHolder.onBindViewHolder(position, checkedGroup.isChildChecked(pos[1]));
            onBindCheckChildViewHolder(childHolder, position, checkedGroup, pos[1]);
        }
    }
}
