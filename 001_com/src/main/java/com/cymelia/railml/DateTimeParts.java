/*
 * Mutable holder that a parser fills field by field. Absent parts stay null, so a reader can tell
 * a missing value from zero. Year has an int overload and a BigInteger overload. isDigit is a
 * static helper the parser can use while scanning.
 */
package com.cymelia.railml;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Campi di una data/ora letti da DateTimePatternParser; quelli non presenti nel testo restano
 * null. Il fuso e' in minuti rispetto a UTC.
 */
class DateTimeParts {

    /**
     * BigInteger holds years with more digits than an int can; the int setter wraps its value with
     * valueOf.
     */
    private BigInteger year;
    private Integer month;
    private Integer day;
    private Integer hour;
    private Integer minute;
    private Integer second;
    /**
     * BigDecimal keeps every fractional digit, with no binary rounding.
     */
    private BigDecimal fractionalSecond;
    private Integer timezone;

    /**
     * Accepts ASCII '0' to '9' only; Character.isDigit would also accept other Unicode digits.
     */
    static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    void setYear(int year) {
        this.year = BigInteger.valueOf(year);
    }

    void setYear(BigInteger year) {
        this.year = year;
    }

    void setMonth(int month) {
        this.month = month;
    }

    void setDay(int day) {
        this.day = day;
    }

    void setHour(int hour) {
        this.hour = hour;
    }

    void setMinute(int minute) {
        this.minute = minute;
    }

    void setSecond(int second) {
        this.second = second;
    }

    void setFractionalSecond(BigDecimal fractionalSecond) {
        this.fractionalSecond = fractionalSecond;
    }

    /**
     * In these minutes, an offset of +01:30 is 90 and -05:00 is -300.
     */
    void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    BigInteger getYear() {
        return year;
    }

    Integer getMonth() {
        return month;
    }

    Integer getDay() {
        return day;
    }

    Integer getHour() {
        return hour;
    }

    Integer getMinute() {
        return minute;
    }

    Integer getSecond() {
        return second;
    }

    BigDecimal getFractionalSecond() {
        return fractionalSecond;
    }

    Integer getTimezone() {
        return timezone;
    }
}
