/*
 * Lists the string value of each Token in a RealmList, one row per token. Taps and long presses on
 * a row go to an optional ContactClickListener with the row's adapter position.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Token;

import io.realm.RealmList;

public class ContactDetailsAdapter extends RecyclerView.Adapter {
	private RealmList<Token> contacts;
	/**
	 * Optional and set through setListener(); clicks are ignored while it is null.
	 */
	ContactClickListener listener;

	public ContactDetailsAdapter(RealmList<Token> contacts) {
		this.contacts = contacts;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact_details, parent, false);
		return new DetailsViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		DetailsViewHolder detailsViewHolder = (DetailsViewHolder) holder;
		final Token token = contacts.get(position);

		detailsViewHolder.number.setText(token.getValue());

		detailsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is read at click time, so it reflects the row's place after any
				// insert or removal since binding.
				if (listener != null)
					listener.onItemClick(view, holder.getAdapterPosition());
			}
		});

		detailsViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (listener != null)
					listener.onItemLongClick(view, holder.getAdapterPosition());
				// Returns true even with no listener, so the long press is consumed either way.
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		return contacts.size();
	}

	public void setListener(ContactClickListener listener) {
		this.listener = listener;
	}

	class DetailsViewHolder extends RecyclerView.ViewHolder {
		private TextView number;

		public DetailsViewHolder(View v) {
			super(v);
			number = (TextView) v.findViewById(R.id.tv_number_details);
		}
	}

	public interface ContactClickListener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}
}
