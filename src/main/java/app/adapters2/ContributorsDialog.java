/*
 * A RecyclerView adapter over a fixed string array. Each row shows one string, and tapping a row
 * passes that string to the listener given at construction. The holder looks up the array by its
 * current adapter position at click time, so the reported string is the one bound to that row.
 */
package app.adapters2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

public class ContributorsDialog extends RecyclerView.Adapter<ContributorsDialog.FruitViewHolder> {

    private String[] fruits;
    /**
     * Receives the tapped string. It must be set before any row can be clicked.
     */
    FruitClickListener listener;

    public interface FruitClickListener {
        void onFruitSelected(String fruit);
    }

    public ContributorsDialog(String[] fruits, FruitClickListener  listener) {
        this.fruits = fruits;
        this.listener = listener;
    }

    public class FruitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameText;

        public FruitViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onFruitSelected(fruits[getAdapterPosition()]);
        }
    }



    @Override
    public FruitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fruit_item, parent, false);
        return new FruitViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The row count is the array length, so the array must be non-null from construction.
        return fruits.length;
    }

    @Override
    public void onBindViewHolder(FruitViewHolder holder, int position) {
        // Binding and clicking index the same array by position, so the text shown and the value
        // reported match.
        holder.nameText.setText(fruits[position]);
    }
}
