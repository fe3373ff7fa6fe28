package app.model;

/**
 * A withdrawal waiting to be paid out: who asked for it (first and last name, sender number) and
 * the amount with its currency.
 */
public class PendingTransaction {
    private String firstName;
    private String lastName;
    private String sender;
    private String amount;
    private String currency;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /** First and last name, for searching. */
    public String getName() {
        return firstName + " " + lastName;
    }

    public String getSender() {
        return sender;
    }

    public String getPhone() {
        return sender;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
