/*
 * Computes whole years from a birth date to now, in the default time zone and calendar, and wraps
 * the count in AgeInfo.
 */
package dates;

import java.util.Calendar;
import java.util.Date;

import model.AgeInfo;

/**
 * A person's age in whole years on today's date.
 */
public class AgeCalculator {

    public static AgeInfo calculate(Date birthDate) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar today = Calendar.getInstance();
        int years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtracts one year if this year's birthday has not come yet. For example, born 15 June
        // 2000 and today 10 June 2024 gives 24, then 23.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                        && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return new AgeInfo(years);
    }

    public static AgeInfo calculateAge(Date birthDate) {
        return calculate(birthDate);
    }
}
