package model;

/**
 * A person's age in whole years, as AgeCalculator computes it. Its text form is the number of
 * years, which the registration screens parse to compare with the minimum age.
 */
public class AgeInfo {
    private final int years;

    public AgeInfo(int years) {
        this.years = years;
    }

    @Override
    public String toString() {
        return String.valueOf(years);
    }
}
