package model;

import java.io.Serializable;

/**
 * A payout agent (bank or mobile money operator) of a country, as the creditor agent list
 * returns it: accountid, accountcode, accountimage, accountname, accountprefix, creditortype,
 * memberid, countrycode. For an Interac transfer the bank fields (bankName, bankCode, branch,
 * status) are filled from the recipient's account details instead. It travels as the
 * "creditorAgent" extra.
 */
public class CreditorAgent implements Serializable {
    /** Also getId. */
    private String accountid;
    /** Also getCode. */
    private String accountcode;
    private String accountimage;
    /** Also getName. */
    private String accountname;
    private String accountprefix;
    /** e.g. "Direct". */
    private String creditortype;
    /** Also getBankMemberId. */
    private String memberid;
    private String countrycode;
    private String bankName;
    private String bankCode;
    private String branch;
    private String status;

    public CreditorAgent() {
    }

    public String getAccountId() {
        return accountid;
    }

    public String getId() {
        return accountid;
    }

    public void setAccountId(String accountid) {
        this.accountid = accountid;
    }

    public String getAccountCode() {
        return accountcode;
    }

    public String getCode() {
        return accountcode;
    }

    public void setAccountCode(String accountcode) {
        this.accountcode = accountcode;
    }

    public void setAccountImage(String accountimage) {
        this.accountimage = accountimage;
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

    public String getAccountPrefix() {
        return accountprefix;
    }

    public void setAccountPrefix(String accountprefix) {
        this.accountprefix = accountprefix;
    }

    public String getCreditorType() {
        return creditortype;
    }

    public void setCreditorType(String creditortype) {
        this.creditortype = creditortype;
    }

    public String getMemberId() {
        return memberid;
    }

    public String getBankMemberId() {
        return memberid;
    }

    public void setMemberId(String memberid) {
        this.memberid = memberid;
    }

    public String getCountryCode() {
        return countrycode;
    }

    public void setCountryCode(String countrycode) {
        this.countrycode = countrycode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
