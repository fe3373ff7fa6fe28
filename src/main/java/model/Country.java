package model;

/**
 * A country the app serves, as the country list returns it: id, app_code, countrycode (ISO
 * code), countrycurrency, countryname, countrystatus ("1" active).
 */
public class Country {
    private String id;
    private String app_code;
    /** Also getCode. */
    private String countrycode;
    /** Also getLabel. */
    private String countrycurrency;
    /** Also getName. */
    private String countryname;
    private String countrystatus;

    public Country() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAppCode(String app_code) {
        this.app_code = app_code;
    }

    public String getCountryCode() {
        return countrycode;
    }

    public String getCode() {
        return countrycode;
    }

    public void setCountryCode(String countrycode) {
        this.countrycode = countrycode;
    }

    public String getLabel() {
        return countrycurrency;
    }

    public void setCurrency(String countrycurrency) {
        this.countrycurrency = countrycurrency;
    }

    public String getName() {
        return countryname;
    }

    public void setName(String countryname) {
        this.countryname = countryname;
    }

    public void setStatus(String countrystatus) {
        this.countrystatus = countrystatus;
    }
}
