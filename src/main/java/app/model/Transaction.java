package app.model;

import java.io.Serializable;

/**
 * One row of the wallet history as the server sends it (mobilesender, quickaction, amountpaid,
 * logdate, mobilereceiver, transactionid, udevise, saccountnumber, responsecode, responsedesc,
 * noms, codepin). It travels to TransactionSummaryActivity as the "payment" extra. Several
 * screens read the same field under different names; each such name is noted on its field.
 */
public class Transaction implements Serializable {
    /** Sender number, without '+'. Also getSenderPhone/getSenderNumber, setSender. */
    private String mobilesender;
    /** The kind of operation, e.g. "Transfert-eWalletQ" or "eWalletQ-depot". Also getTransactionType, setAction. */
    private String quickaction;
    /** The amount as text. Also getAmount, setAmount. */
    private String amountpaid;
    /** Date and time of the operation. Also getDate/getDateTime/getTitle, setDate. */
    private String logdate;
    /** Receiver number. Also getReceiverPhone/getReceiverNumber/getNumber/getBeneficiaryMsisdn, setReceiver. */
    private String mobilereceiver;
    /** Also getReference. */
    private String transactionid;
    /** The currency code, e.g. USD or CDF. Also getCurrency, setCurrency. */
    private String udevise;
    /** The external account (mobile money number or card) used. Also getPaymentNumber. */
    private String saccountnumber;
    /** "001" failed, "004" done, "005" pending, "009" hidden. Also getStatusCode/getStatus. */
    private String responsecode;
    private String responsedesc;
    /** The two parties' names as "sender-receiver". Also getDestination/getPartyNames/getName/getBeneficiaryName, setNames. */
    private String noms;
    /** The account kind the payment went through. Also getServiceName. */
    private String codepin;
    private String groupCollectId;

    public Transaction() {
    }

    public String getSenderPhone() {
        return mobilesender;
    }

    public String getSenderNumber() {
        return mobilesender;
    }

    public void setMobileSender(String mobilesender) {
        this.mobilesender = mobilesender;
    }

    public void setSender(String mobilesender) {
        this.mobilesender = mobilesender;
    }

    public String getTransactionType() {
        return quickaction;
    }

    public void setQuickAction(String quickaction) {
        this.quickaction = quickaction;
    }

    public void setAction(String quickaction) {
        this.quickaction = quickaction;
    }

    public String getAmount() {
        return amountpaid;
    }

    public void setAmountPaid(String amountpaid) {
        this.amountpaid = amountpaid;
    }

    public void setAmount(String amountpaid) {
        this.amountpaid = amountpaid;
    }

    public String getDate() {
        return logdate;
    }

    public String getDateTime() {
        return logdate;
    }

    public String getTitle() {
        return logdate;
    }

    public void setLogDate(String logdate) {
        this.logdate = logdate;
    }

    public void setDate(String logdate) {
        this.logdate = logdate;
    }

    public String getReceiverPhone() {
        return mobilereceiver;
    }

    public String getReceiverNumber() {
        return mobilereceiver;
    }

    public String getNumber() {
        return mobilereceiver;
    }

    public String getBeneficiaryMsisdn() {
        return mobilereceiver;
    }

    public void setMobileReceiver(String mobilereceiver) {
        this.mobilereceiver = mobilereceiver;
    }

    public void setReceiver(String mobilereceiver) {
        this.mobilereceiver = mobilereceiver;
    }

    public String getTransactionId() {
        return transactionid;
    }

    public String getReference() {
        return transactionid;
    }

    public void setTransactionId(String transactionid) {
        this.transactionid = transactionid;
    }

    public String getCurrency() {
        return udevise;
    }

    public void setCurrency(String udevise) {
        this.udevise = udevise;
    }

    public void setUdevise(String udevise) {
        this.udevise = udevise;
    }

    public String getAccountNumber() {
        return saccountnumber;
    }

    public String getPaymentNumber() {
        return saccountnumber;
    }

    public void setAccountNumber(String saccountnumber) {
        this.saccountnumber = saccountnumber;
    }

    public String getStatusCode() {
        return responsecode;
    }

    public String getStatus() {
        return responsecode;
    }

    public void setResponseCode(String responsecode) {
        this.responsecode = responsecode;
    }

    public void setResponseDesc(String responsedesc) {
        this.responsedesc = responsedesc;
    }

    public String getDestination() {
        return noms;
    }

    public String getPartyNames() {
        return noms;
    }

    public String getName() {
        return noms;
    }

    public String getBeneficiaryName() {
        return noms;
    }

    public void setNames(String noms) {
        this.noms = noms;
    }

    public String getServiceName() {
        return codepin;
    }

    public void setCodePin(String codepin) {
        this.codepin = codepin;
    }

    /** Set only for donation payments; null otherwise. */
    public String getGroupCollectId() {
        return groupCollectId;
    }
}
