package model;

/**
 * A likelemba account listed by AccountAdapter: the member's phone and name, the contribution
 * (amount, currency, every so many days), the card it is paid from and the start date
 * (yyyy-MM-dd).
 */
public class Account {
    private String phone;
    private String name;
    private String amount;
    private String currency;
    private String days;
    private String cardNumber;
    private String date;

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDays() {
        return days;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getDate() {
        return date;
    }
}
