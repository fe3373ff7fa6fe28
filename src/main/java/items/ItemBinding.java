package items;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds items of type IT to view holders of type VH.
 */
public interface ItemBinding<IT, VH extends RecyclerView.ViewHolder> {
}
