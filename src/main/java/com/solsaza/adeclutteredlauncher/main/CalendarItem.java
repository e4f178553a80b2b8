package com.solsaza.adeclutteredlauncher.main;

/**
 * One event instance read in MainActivity.calendar_items. eventdtstart holds epoch milliseconds
 * as a string; items sort by that start.
 */
public class CalendarItem implements Comparable<CalendarItem> {
    String eventtitle;
    String eventdtstart;
    int allday;

    CalendarItem(String eventtitle, String eventdtstart, int allday) {
        this.eventtitle = eventtitle;
        this.eventdtstart = eventdtstart;
        this.allday = allday;
    }

    @Override
    public int compareTo(CalendarItem other) {
        return Long.compare(Long.parseLong(eventdtstart), Long.parseLong(other.eventdtstart));
    }
}
