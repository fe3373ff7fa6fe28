// Stand-in for header-decor's ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter (not
// served): what StickyHeaderDecoration asks the list's adapter for. Rows sharing a header id share
// one header; NO_HEADER_ID (-1) means a row without header.
package ca.barrenechea.widget.recyclerview.decoration;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewholder, int position);
}
