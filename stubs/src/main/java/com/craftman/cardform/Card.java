// Stand-in for CardForm's com.craftman.cardform.Card (not served): the card details a CardForm holds.
package com.craftman.cardform;

public class Card {

    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;

    public Card(String number, int expMonth, int expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    /** The last four digits of the card number (all of them when shorter). */
    public String getLast4() {
        return number.length() <= 4 ? number : number.substring(number.length() - 4);
    }
}
