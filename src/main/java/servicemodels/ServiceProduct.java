package servicemodels;

/**
 * An unpaid line of a client's bill, as the bill lines request returns it (read with Gson, so
 * the fields carry the JSON names): amount, currency, the merchant's phoneNumber and email,
 * merchantCode, serviceCode and referenceCode (which together identify the line when it is
 * paid).
 */
public class ServiceProduct {
    private String amount;
    private String currency;
    private String phoneNumber;
    private String email;
    private String merchantCode;
    private String serviceCode;
    private String referenceCode;

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getReferenceCode() {
        return referenceCode;
    }
}
