package model;

import com.obrador.masolo.model.realms.Token;

import io.realm.c0_2;

/**
 * Adds no behaviour and passes description and tokens straight to the superclass.
 */
public class PendingItem extends gi.b_2 {

    public PendingItem(String description, c0_2<Token> tokens) {
        super(description, tokens);
    }
}
