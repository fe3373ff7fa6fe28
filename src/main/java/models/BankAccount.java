package models;

/**
 * A linked account (mobile money number, card or bank) as the server lists it: accounttype,
 * accountnumber, accountname, account_status, account_bal, account_create, mobilesender.
 * Some screens use other names for the same fields; those are noted on the fields.
 */
public class BankAccount {
    private String accounttype;
    /** With country code, e.g. 243812345678. Also getNumber, getId. */
    private String accountnumber;
    /** Also getName. */
    private String accountname;
    /** Also setStatus. */
    private String account_status;
    /** Also setAccountBal, setBalance. */
    private String account_bal;
    /** Also setCreateDate. */
    private String account_create;
    private String mobilesender;

    public BankAccount() {
    }

    public void setAccountType(String accounttype) {
        this.accounttype = accounttype;
    }

    public String getAccountNumber() {
        return accountnumber;
    }

    public String getNumber() {
        return accountnumber;
    }

    /** An account is identified by its number. */
    public String getId() {
        return accountnumber;
    }

    public void setAccountNumber(String accountnumber) {
        this.accountnumber = accountnumber;
    }

    public String getAccountName() {
        return accountname;
    }

    public String getName() {
        return accountname;
    }

    public void setAccountName(String accountname) {
        this.accountname = accountname;
    }

    public void setAccountStatus(String account_status) {
        this.account_status = account_status;
    }

    public void setStatus(String account_status) {
        this.account_status = account_status;
    }

    public void setAccountBalance(String account_bal) {
        this.account_bal = account_bal;
    }

    public void setAccountBal(String account_bal) {
        this.account_bal = account_bal;
    }

    public void setBalance(String account_bal) {
        this.account_bal = account_bal;
    }

    public String getAccountCreate() {
        return account_create;
    }

    public void setAccountCreate(String account_create) {
        this.account_create = account_create;
    }

    public void setCreateDate(String account_create) {
        this.account_create = account_create;
    }

    public void setMobileSender(String mobilesender) {
        this.mobilesender = mobilesender;
    }
}
