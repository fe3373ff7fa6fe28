package dates;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The age in whole years that the registration and account screens compare with the minimum age. */
public class AgeCalculatorTest {

    /** Born on today's day and month in the last leap year: on the birthday that year already counts. */
    @Test
    public void birthdayOfALeapYearBirthCountsTheYear() {
        GregorianCalendar birth = new GregorianCalendar();
        int years = 1;
        while (!birth.isLeapYear(birth.get(Calendar.YEAR) - years)) {
            years++;
        }
        birth.add(Calendar.YEAR, -years);

        assertEquals(String.valueOf(years), AgeCalculator.calculate(birth.getTime()).toString());
    }
}
