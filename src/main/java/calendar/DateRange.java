package calendar;

import java.util.Calendar;

public class DateRange {
    private Calendar start;
    private Calendar end;

    /**
     * Default constructor
     */
    public DateRange() {
        this(Calendar.getInstance(), Calendar.getInstance());
    }

    /**
     * Constructor to initialize object with start and end range date/time
     */
    public DateRange(Calendar start, Calendar end) {
        setStart(start != null ? start : end);
        setEnd(end);
    }

    /**
     * Start date
     */
    public Calendar getStart() {
        return start;
    }

    /**
     * Set start date
     * @param start start date. Stripped from any time info (00:00:00)
     */
    public void setStart(Calendar start) {
        // A null start falls back to the date of the current end.
        if (start == null) {
            start = end;
        }

        // Only year, month and day are copied into a new instance, so the caller's Calendar is
        // never held. Any time such as 14:30 becomes 00:00:00.
        this.start = Calendar.getInstance();
        this.start.set(
                start.get(Calendar.YEAR),
                start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0);
        this.start.set(Calendar.MILLISECOND, 0);
    }

    /**
     * End date
     */
    public Calendar getEnd() {
        return end;
    }

    /**
     * Set end date
     * @param end end date, stripped from any time info (23:59:59)
     */
    public void setEnd(Calendar end) {
        // A null end falls back to the date of the current start.
        if (end == null) {
            end = start;
        }

        // End is moved to 23:59:59 of its day so contains() covers the whole last day.
        this.end = Calendar.getInstance();
        this.end.set(
                end.get(Calendar.YEAR),
                end.get(Calendar.MONTH),
                end.get(Calendar.DAY_OF_MONTH),
                23,
                59,
                59);
    }

    /**
     * Check if the give date falls within this DataRange
     * @param date date to be tested
     * @return true of the date falls within this datarange's start and end date inclusively
     */
    public boolean contains(Calendar date) {
        // Both bounds are inclusive, so a date equal to start or end counts as inside.
        return !date.before(start) && !date.after(end);
    }
}
