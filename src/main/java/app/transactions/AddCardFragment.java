/*
 * Inflates a card-entry form and binds its save button and four input fields for card number,
 * holder name, expiry and CVV. When the stored preference enregitrerCarte equals "0", the whole
 * form is switched off by hiding all five views. The save button's click listener has an empty
 * body, so the fragment sends and stores nothing.
 */
package app.transactions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.EditText_Roboto_Regular;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;

import app.store.UserSession;

public class AddCardFragment extends Fragment {
    //...................................Define Layout ViewsFragment....................................
    View rootView;
    private MyTextView_Roboto_Regular saveButton;
    private EditText_Roboto_Regular cardNumberField,cardNameField,cardExpiryField,cardCvvField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_new_card, container, false);
        saveButton= (MyTextView_Roboto_Regular) rootView.findViewById(R.id.enregistrerc);
        cardNumberField= (EditText_Roboto_Regular) rootView.findViewById(R.id.cardnum);
        cardNameField= (EditText_Roboto_Regular) rootView.findViewById(R.id.cardnam);
        cardExpiryField= (EditText_Roboto_Regular) rootView.findViewById(R.id.cardexp);
        cardCvvField= (EditText_Roboto_Regular) rootView.findViewById(R.id.cardcvv);

        //---------HIDE THE CARD FORM
        if (UserSession.getPreference("enregitrerCarte").equals("0")) {
            // Reached only when the preference value is exactly "0". GONE removes the button and
            // the four fields from layout entirely, so they take no space; they are not just made
            // invisible.
            saveButton.setVisibility(View.GONE);
            cardNumberField.setVisibility(View.GONE);
            cardNameField.setVisibility(View.GONE);
            cardExpiryField.setVisibility(View.GONE);
            cardCvvField.setVisibility(View.GONE);
        }


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        return rootView;
    }


}
