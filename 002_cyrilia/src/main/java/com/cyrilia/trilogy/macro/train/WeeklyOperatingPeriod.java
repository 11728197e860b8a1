/*
 * Operating period that matches a date when it lies within optional inclusive start and end dates
 * and falls on one of a set of weekdays. The constructors fill in omitted parts: a missing date
 * leaves that side unbounded, the form taking only two dates selects every day, and the named
 * forms without days produce an empty set that matches no date. test is the predicate, while
 * toString builds a short label from the same fields, then appends any dates and the name.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Strings;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.StringJoiner;

public class WeeklyOperatingPeriod extends OperatingPeriod {
    private final LocalDate fromDate;
    private final LocalDate toDate;
    private final Set<DayOfWeek> daysOfWeek;

    public WeeklyOperatingPeriod(String name, String description, LocalDate fromDate, LocalDate toDate, Set<DayOfWeek> daysOfWeek) {
        super(name, description);
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.daysOfWeek = daysOfWeek;
    }

    public WeeklyOperatingPeriod(String name, String description, LocalDate fromDate, LocalDate toDate) {
        // Empty day set: test returns false for every date.
        this(name, description, fromDate, toDate, EnumSet.noneOf(DayOfWeek.class));
    }

    public WeeklyOperatingPeriod(String name, LocalDate fromDate, LocalDate toDate) {
        this(name, null, fromDate, toDate, EnumSet.noneOf(DayOfWeek.class));
    }

    public WeeklyOperatingPeriod(String name, String description, LocalDate fromDate, LocalDate toDate, DayOfWeek first, DayOfWeek... rest) {
        this(name, description, fromDate, toDate, EnumSet.of(first, rest));
    }

    public WeeklyOperatingPeriod(String name, LocalDate fromDate, LocalDate toDate, DayOfWeek first, DayOfWeek... rest) {
        this(name, null, fromDate, toDate, EnumSet.of(first, rest));
    }

    public WeeklyOperatingPeriod(String name, String description, DayOfWeek first, DayOfWeek... rest) {
        this(name, description, null, null, EnumSet.of(first, rest));
    }

    public WeeklyOperatingPeriod(String name, DayOfWeek first, DayOfWeek... rest) {
        this(name, null, null, null, EnumSet.of(first, rest));
    }

    public WeeklyOperatingPeriod(LocalDate fromDate, LocalDate toDate) {
        // Every day of the week, bounded only by the dates.
        this(null, null, fromDate, toDate, EnumSet.allOf(DayOfWeek.class));
    }

    public WeeklyOperatingPeriod(LocalDate fromDate, LocalDate toDate, DayOfWeek first, DayOfWeek... rest) {
        this(null, null, fromDate, toDate, EnumSet.of(first, rest));
    }

    public WeeklyOperatingPeriod(DayOfWeek first, DayOfWeek... rest) {
        this(null, null, null, null, EnumSet.of(first, rest));
    }

    public WeeklyOperatingPeriod(WeeklyOperatingPeriod copyFrom) {
        super(copyFrom);
        this.fromDate = copyFrom.fromDate;
        this.toDate = copyFrom.toDate;
        // The copy shares the same day set instance with its source.
        this.daysOfWeek = copyFrom.daysOfWeek;
    }

    @Override
    public boolean test(LocalDate localDate) {
        // Both bounds are inclusive, so a date equal to fromDate or toDate passes; a null bound
        // leaves that side open.
        if (fromDate != null && localDate.isBefore(fromDate)) {
            return false;
        }

        if (toDate != null && localDate.isAfter(toDate)) {
            return false;
        }

        return daysOfWeek.contains(localDate.getDayOfWeek());
    }

    @Override
    protected OperatingPeriod cloneOperatingPeriod() {
        return new WeeklyOperatingPeriod(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // All seven days present.
        if (daysOfWeek.size() == 7) {
            sb.append("Everyday");
        } else if (daysOfWeek.containsAll(EnumSet.range(DayOfWeek.MONDAY, DayOfWeek.FRIDAY))) {
            sb.append("Weekdays");
        } else if (daysOfWeek.size() == 1) {
            // Single day: its full localised name.
            sb.append("Every ").append(daysOfWeek.iterator().next().getDisplayName(TextStyle.FULL, Locale.getDefault()));
        } else {
            // build an interval of consecutive day of weeks
            DayOfWeek firstDayOfWeekOfInterval = null;
            DayOfWeek lastDayOfWeekOfInterval = null;
            // Scans Monday to Sunday for a single run of consecutive days. minus and plus wrap
            // around the week, so a run may cross the weekend, e.g. {SATURDAY, SUNDAY, MONDAY}
            // yields first Saturday and last Monday, giving "Sa-Mo" in an English locale.
            for (int dayOfWeekIndex = 1; dayOfWeekIndex <= 7; dayOfWeekIndex++) {
                DayOfWeek dayOfWeek = DayOfWeek.of(dayOfWeekIndex);
                DayOfWeek prevDayOfWeek = dayOfWeek.minus(1);
                DayOfWeek nextDayOfWeek = dayOfWeek.plus(1);

                boolean isFirstOfInterval = daysOfWeek.contains(dayOfWeek) && !daysOfWeek.contains(prevDayOfWeek);
                boolean isLastOfInterval = daysOfWeek.contains(dayOfWeek) && !daysOfWeek.contains(nextDayOfWeek);
                if (isFirstOfInterval) {
                    // A second run start clears the result, e.g. in {MONDAY, WEDNESDAY} Wednesday
                    // starts a second run, so the days are listed instead as "Every Mo,We".
                    if (firstDayOfWeekOfInterval != null) {
                        // 2 intervals are not acceptable
                        firstDayOfWeekOfInterval = null;
                        break;
                    }

                    firstDayOfWeekOfInterval = dayOfWeek;
                }

                if (isLastOfInterval) {
                    if (lastDayOfWeekOfInterval != null) {
                        // 2 intervals are not acceptable
                        lastDayOfWeekOfInterval = null;
                        break;
                    }

                    lastDayOfWeekOfInterval = dayOfWeek;
                }
            }

            // Both ends must be found; each is abbreviated to the first two letters of its
            // localised full name.
            if (firstDayOfWeekOfInterval != null && lastDayOfWeekOfInterval != null) {
                sb.append(firstDayOfWeekOfInterval.getDisplayName(TextStyle.FULL, Locale.getDefault()).substring(0, 2));

                sb.append("-");

                sb.append(lastDayOfWeekOfInterval.getDisplayName(TextStyle.FULL, Locale.getDefault()).substring(0, 2));
            } else {
                // join all day of weeks

                StringJoiner sj = new StringJoiner(",");
                // Order follows the set's own iteration. An empty set also reaches here and
                // produces just "Every ".
                for (DayOfWeek dayOfWeek : daysOfWeek) {
                    sj.add(dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault()).substring(0, 2));
                }

                sb.append("Every ");
                sb.append(sj);
            }
        }

        // Each date is printed only when set, in LocalDate's ISO form.
        if (fromDate != null || toDate != null) {
            if (fromDate != null) {
                sb.append(" from ");
                sb.append(fromDate);
            }

            if (toDate != null) {
                sb.append(" to ");
                sb.append(toDate);
            }
        }

        // The name, when non-empty, is appended last in parentheses.
        if (!Strings.isNullOrEmpty(name)) {
            sb.append(" (").append(name).append(")");
        }

        return sb.toString();
    }

}
