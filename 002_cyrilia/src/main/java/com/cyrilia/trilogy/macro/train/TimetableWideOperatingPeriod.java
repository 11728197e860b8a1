package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.primitives.Booleans;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.TimetablePeriod;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;
import java.util.StringJoiner;

/**
 * Operating period expressed as one flag per day of a TimetablePeriod; bitMask length must equal
 * the period's day count once an owner is set.
 */
public class TimetableWideOperatingPeriod extends OperatingPeriod {

    /**
     * Bit mask of every day of the Timetable, that tells whether it should run
     * in a specific day of the Timetable. For example, the bit mask
     * {@literal [true, false, true]} means it should run on the first and
     * third days of the Timetable, but not on the second.
     */
    private final boolean[] bitMask;

    /**
     * Timetable to which this OperatingPeriod is bound.
     */
    private transient TimetablePeriod timetablePeriod;

    public TimetableWideOperatingPeriod(String name, String description,
                                        TimetablePeriod timetablePeriod,
                                        boolean[] bitMask) {
        super(name, description);
        // The array is stored as given, not copied, so caller changes to it show through.
        this.bitMask = bitMask;
        this.timetablePeriod = timetablePeriod;
    }

    public TimetableWideOperatingPeriod(TimetablePeriod timetablePeriod,
                                        boolean[] bitMask) {
        // The no-name constructor leaves name to the superclass default, so toString takes the
        // derived-text branch when that name is empty.
        this.bitMask = bitMask;
        this.timetablePeriod = timetablePeriod;
    }

    public TimetableWideOperatingPeriod(TimetableWideOperatingPeriod copyFrom) {
        super(copyFrom);
        // The copy shares the same bitMask array as the original.
        this.bitMask = copyFrom.bitMask;
        this.timetablePeriod = copyFrom.timetablePeriod;
    }

    /**
     * Tests whether the {@link OperatingPeriod} applies for a given day index.
     * Basically, it uses a bit masking technique when comparing scheduled dates
     * from {@link MacroTrain MacroTrains} to a specific calendar.
     *
     * @param dayIndex index of the day to be tested
     * @return true if {@link MacroTrain} is on service; false otherwise
     */
    public boolean test(int dayIndex) {
        // No range check: an index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
        return bitMask[dayIndex];
    }

    /**
     * Tests whether the {@link OperatingPeriod} applies for a given date.
     * Basically, it uses a bit masking technique when comparing scheduled dates
     * from {@link MacroTrain MacroTrains} to a specific calendar.
     *
     * @param localDate the date to be tested
     * @return true if {@link MacroTrain} is on service; false otherwise
     */
    @Override
    public boolean test(LocalDate localDate) {
        Preconditions.checkState(bitMask != null, "OperatingPeriod bitmask is missing.");

        // Dates outside the period never run, whatever the mask holds.
        if (timetablePeriod.isInsidePeriod(localDate)) {
            return bitMask[timetablePeriod.getDayIndex(localDate)];
        }

        return false;
    }

    @Override
    public String toString() {
        // A derived description is built only when there is no name and a period to map indices to
        // dates.
        if (Strings.isNullOrEmpty(name) &&  timetablePeriod != null) {
            if (!Booleans.contains(bitMask, true)) {
                return "Never";
            }
            if (!Booleans.contains(bitMask, false)) {
                return "Everyday";
            }            
            int firstDay = Booleans.indexOf(bitMask, true);
            int lastDay = Booleans.lastIndexOf(bitMask, true);
            if (firstDay == lastDay) {
                LocalDate singleDay = timetablePeriod.getDate(lastDay);
                return singleDay.toString();
            }
            else {
                LocalDate fromDate = timetablePeriod.getDate(firstDay);
                LocalDate toDate = timetablePeriod.getDate(lastDay);
                
                for (int dayIndex = firstDay; dayIndex <= lastDay; dayIndex++) {
                    // A gap between first and last running day means the range is not continuous;
                    // summarise it by days of the week instead.
                    if (!bitMask[dayIndex]) { // it isn't all consecutive !

                        // find list of days of week
                        EnumSet<DayOfWeek> daysOfWeek = EnumSet.noneOf(DayOfWeek.class);
                        for (int idx = firstDay; idx <= lastDay; idx++) {
                            if (bitMask[idx]) {
                                daysOfWeek.add(timetablePeriod.getDate(idx).getDayOfWeek());
                            }
                        }
                        for (int idx = firstDay; idx <= lastDay; idx++) {
                            DayOfWeek dayOfWeek = timetablePeriod.getDate(idx).getDayOfWeek();
                            // A weekday that both runs and is skipped inside the range cannot be
                            // expressed as a weekly rule.
                            if (!bitMask[idx] && daysOfWeek.contains(dayOfWeek)) { // strange pattern
                                return "Custom days";
                            }
                        }
                        
                        // find if operating days differ from scheduled ones
                        boolean exceptionBefore = false;
                        boolean exceptionAfter = false;
                        // If a running weekday also occurs before the first running day, the
                        // summary needs a "from" date to mark where it starts; likewise "to" after
                        // the last.
                        for (int idx = 0; idx < firstDay; idx++) {
                            DayOfWeek day = timetablePeriod.getDate(idx).getDayOfWeek();
                            if (daysOfWeek.contains(day)) {
                                exceptionBefore = true;
                                break;
                            }
                        }
                        for (int idx = lastDay + 1; idx < bitMask.length; idx++) {
                            DayOfWeek day = timetablePeriod.getDate(idx).getDayOfWeek();
                            if (daysOfWeek.contains(day)) {
                                exceptionAfter = true;
                                break;
                            }
                        }
                        
                        StringBuilder sb = new StringBuilder();
                        if (daysOfWeek.size() == 7) {
                            sb.append("Everyday");
                        }
                        else if (daysOfWeek.containsAll(EnumSet.range(DayOfWeek.MONDAY, DayOfWeek.FRIDAY))) {
                            sb.append("Weekdays");
                        }
                        else if (daysOfWeek.size() == 1) {
                            sb.append("Every ").append(daysOfWeek.iterator().next().getDisplayName(TextStyle.FULL, Locale.getDefault()));
                        }
                        else {
                            // find first day of interval with "all consecutive days of week"
                            
                            DayOfWeek firstDayOfWeekOfInterval = null;
                            DayOfWeek lastDayOfWeekOfInterval = null;

                            // Finds whether the running weekdays form one cyclic block, e.g. Fri,
                            // Sat, Sun; a second block start or end clears the result and falls
                            // back to a list.
                            for (int dayOfWeekIndex = 1; dayOfWeekIndex <= 7; dayOfWeekIndex++) {
                                DayOfWeek dayOfWeek = DayOfWeek.of(dayOfWeekIndex);
                                // minus and plus wrap around, so Monday's previous day is Sunday.
                                DayOfWeek prevDayOfWeek = dayOfWeek.minus(1);
                                DayOfWeek nextDayOfWeek = dayOfWeek.plus(1);

                                boolean isFirstOfInterval = daysOfWeek.contains(dayOfWeek)
                                        && !daysOfWeek.contains(prevDayOfWeek);
                                boolean isLastOfInterval = daysOfWeek.contains(dayOfWeek)
                                        && !daysOfWeek.contains(nextDayOfWeek);
                                if (isFirstOfInterval) {
                                    if (firstDayOfWeekOfInterval != null) {
                                        firstDayOfWeekOfInterval = null;
                                        break;
                                    }
                                    else {
                                        firstDayOfWeekOfInterval = dayOfWeek;
                                    }
                                }
                                if (isLastOfInterval) {
                                    if (lastDayOfWeekOfInterval != null) {
                                        lastDayOfWeekOfInterval = null;
                                        break;
                                    }
                                    else {
                                        lastDayOfWeekOfInterval = dayOfWeek;
                                    }
                                }
                            }

                            if (firstDayOfWeekOfInterval != null && lastDayOfWeekOfInterval != null) {
                                // Abbreviates names to two letters in the default locale, e.g.
                                // "Mo-We".
                                sb.append(firstDayOfWeekOfInterval.getDisplayName(TextStyle.FULL, Locale.getDefault()).substring(0, 2));
                                sb.append("-");
                                sb.append(lastDayOfWeekOfInterval.getDisplayName(TextStyle.FULL, Locale.getDefault()).substring(0, 2));
                            }
                            else {
                                StringJoiner sj = new StringJoiner(",");
                                for (DayOfWeek dayOfWeek : daysOfWeek) {
                                    sj.add(dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault()).substring(0, 2));
                                }
                                sb.append("Every ");
                                sb.append(sj);
                            }
                        }
                        if (exceptionBefore) {
                            sb.append(" from ").append(fromDate);
                        }
                        if (exceptionAfter) {
                            sb.append(" to ").append(toDate);
                        }
                        return sb.toString();

                    }
                }
                // all consecutive
                return "Everyday " + fromDate + "-" + toDate;
            }
        } else {
            return super.toString();
        }
    }

    public TimetablePeriod getTimetablePeriod() {
        return timetablePeriod;
    }

    @Override
    void setOwner(Timetable timetable) {
        // Binds to the timetable's period under the same length checks.
        setOwner(timetable.getTimetablePeriod());
    }

    void setOwner(TimetablePeriod timetablePeriod) {
        // The mask must exist and match the period length before rebinding, so indices stay valid.
        if (bitMask == null || bitMask.length == 0) {
            throw new IllegalArgumentException("Empty timetable period");
        }
        if (bitMask.length != timetablePeriod.getDaysCount()) {
            throw new IllegalArgumentException("cannot use a TimetablePeriod with a different duration.");
        }

        this.timetablePeriod = timetablePeriod;
    }

    @Override
    protected OperatingPeriod cloneOperatingPeriod() {
        return new TimetableWideOperatingPeriod(this);
    }

    public static OperatingPeriod singleDay(LocalDate localDate, TimetablePeriod timetablePeriod) {
        int dayIndex = timetablePeriod.getDayIndex(localDate);
        // The period supplies a mask of the right length; only the given day is set.
        boolean[] bitmask = timetablePeriod.createBitmask();
        String singleDayPeriodDescription = localDate.toString();
        // getDayIndex must return an index inside the mask or this throws.
        bitmask[dayIndex] = true;
        return new TimetableWideOperatingPeriod(singleDayPeriodDescription, singleDayPeriodDescription, timetablePeriod, bitmask);
    }

    /**
     * Creates a new <code>OperatingPeriod</code> which runs every day of the
     * given time period.
     *
     * @param timetablePeriod used to match the length of the bit mask
     * @return the operating period
     */
    public static OperatingPeriod everyday(TimetablePeriod timetablePeriod) {
        boolean[] bitMask = timetablePeriod.createBitmask();
        Arrays.fill(bitMask, true);
        return new TimetableWideOperatingPeriod("everyday", "Runs every day", timetablePeriod, bitMask);
    }

}
