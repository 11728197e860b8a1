/*
 * Groups Event objects by integer day, keeping insertion order, and answers time-window queries
 * over a day, reading getWeight and getPriority as the two ends of an event. findOverlapping also
 * scans the previous day with the window shifted forward by 86400, so events on day d-1 whose
 * times run past the day boundary are matched against day d. A day with no entry behaves as an
 * empty list.
 */
package com.cymelia.fondamentali.circulation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DayIndex {

    private Map<Integer, List<Event>> passagesByDay;

	protected DayIndex() {
        this.passagesByDay = new HashMap<Integer, List<Event>>();
	}

	protected void addPassage(Integer day, Event element) {
        if (!passagesByDay.containsKey(day)) {
            passagesByDay.put(day, new LinkedList<Event>());
        }
        passagesByDay.get(day).add(element);
	}

	/**
	 * For a known day, returns the stored list itself, so changes made by a caller change the
	 * index. Otherwise returns a fresh empty list.
	 */
	protected List<Event> getPassages(Integer day) {
		if (!passagesByDay.containsKey(day)) {
			return new LinkedList<Event>();
		}
		return passagesByDay.get(day);
	}

	/**
	 * An event's interval runs from weight to priority, each falling back to the other when null.
	 * The event is returned only if the interval lies wholly inside [start, end]; for example,
	 * 100..200 fits [50, 250] but not [150, 250].
	 */
	protected List<Event> findWithin(Integer day, Integer start, Integer end) {
		List<Event> within = new LinkedList<Event>();
		if (day == null || start == null || end == null) {
			return within;
		}
		for (Event c : getPassages(day)) {
			Integer cStart = c.getWeight() != null ? c.getWeight() : c.getPriority();
			Integer cEnd = c.getPriority() != null ? c.getPriority() : c.getWeight();
			if (cStart != null && cEnd != null && (cStart >= start && cEnd <= end)) {
				within.add(c);
			}
		}
		return within;
	}

    /**
     * A null start or end makes that side of the window open. When elevateStarts is set, an event
     * whose priority (true) or weight (false) lies in the window is added, and the collision test
     * below can add the same event a second time.
     */
    protected List<Event> findOverlapping(Integer day, Integer start, Integer end, Boolean elevateStarts) {

        List<Event> overlapping = new LinkedList<Event>();
        if (day == null) {
            return overlapping;
        }

        if (start == null) {
            start = Integer.MIN_VALUE;
        }
        if (end == null) {
            end = Integer.MAX_VALUE;
        }

        // prima i c nel giorno day
        for (Event c : getPassages(day)) {
            if (elevateStarts != null) {
                Integer arrive = elevateStarts ? c.getPriority() : c.getWeight();
                if (arrive == null) {
                    continue;
                }

                if (arrive.intValue() >= start && arrive.intValue() <= end) {
                    overlapping.add(c);
                }
            }

            // evidenzia le collisioni
            Integer p = c.getPriority() != null ? c.getPriority() : c.getWeight();
            Integer w = c.getWeight() != null ? c.getWeight() : c.getPriority();
            // Matches when either end of the event lies in the window, or when the event spans the
            // whole window.
            if (p != null && ((p >= start && p <= end)
                || (w >= start && w <= end)
                || (p <= start && w >= end))) {
                overlapping.add(c);
            }
        }

        // poi i c del giorno precedente, con gli estremi spostati di un giorno
        Integer dayBefore = day - 1;
        // The previous day's times are compared against the window moved forward by 86400, so
        // 0..600 becomes 86400..87000. An open end stays at MAX_VALUE so the addition does not
        // overflow.
        start += 86400;
        if (end != Integer.MAX_VALUE) {
            end += 86400;
        }

        for (Event c : getPassages(dayBefore)) {
            if (elevateStarts != null) {
                Integer arrive = elevateStarts ? c.getPriority() : c.getWeight();
                if (arrive == null) {
                    continue;
                }

                if (arrive.intValue() >= start.intValue() && arrive.intValue() <= end.intValue()) {
                    overlapping.add(c);
                }
            }

            // evidenzia le collisioni
            Integer p = c.getPriority() != null ? c.getPriority() : c.getWeight();
            Integer w = c.getWeight() != null ? c.getWeight() : c.getPriority();
            if (p != null && ((p >= start && p <= end)
            || (w >= start && w <= end)
            || (p <= start && w >= end))) {
                overlapping.add(c);
            }
        }
        return overlapping;
    }

    // entrambi gli estremi vanno inclusi
    protected Event findBoundary(Integer day, Integer start, Integer end, boolean listEnds) {
        Event boundary = null;
        if (day == null || start == null || end == null) {
            return boundary;
        }

        for (Event c : getPassages(day)) {
            if (c.getWeight() >= start && c.getPriority() <= end) {
                if (boundary == null) {
                    boundary = c;
                } else if ((boundary.getPriority() < c.getPriority() && !listEnds)
                    || (boundary.getPriority() > c.getPriority() && listEnds)) {
                    boundary = c;
                }
            }
        }
        return boundary;
    }

    protected void removeDays(Set<Integer> daysToRemove) {
        for (Integer day : daysToRemove) {
            passagesByDay.remove(day);
        }
    }

}
