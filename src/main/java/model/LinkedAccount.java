package model;

/**
 * A payment method of a shop, as the payment method list returns it: pid, accountMerchant (the
 * shop's account with that operator), operator (its name), image (a base64 logo), pstatus and
 * type_operator (1 mobile money, 2 card).
 */
public class LinkedAccount {
    private int pid;
    /** Also getNumber. */
    private String accountMerchant;
    /** Also getAccountInfo. */
    private String operator;
    /** Also getQrCode. */
    private String image;
    private int pstatus;
    private int type_operator;

    public LinkedAccount() {
    }

    public void setId(int pid) {
        this.pid = pid;
    }

    public String getAccountMerchant() {
        return accountMerchant;
    }

    public String getNumber() {
        return accountMerchant;
    }

    public void setAccountMerchant(String accountMerchant) {
        this.accountMerchant = accountMerchant;
    }

    public String getOperator() {
        return operator;
    }

    public String getAccountInfo() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getQrCode() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setStatus(int pstatus) {
        this.pstatus = pstatus;
    }

    public int getOperatorType() {
        return type_operator;
    }

    public void setOperatorType(int type_operator) {
        this.type_operator = type_operator;
    }
}
