/*
 * Makes a description and its Token records one expandable group whose children can each be
 * checked.
 */
package model;

import com.obrador.masolo.model.realms.Token;
import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import io.realm.RealmList;

public class PendingItem extends MultiCheckExpandableGroup {

    public PendingItem(String description, RealmList<Token> tokens) {
        super(description, tokens);
    }
}
