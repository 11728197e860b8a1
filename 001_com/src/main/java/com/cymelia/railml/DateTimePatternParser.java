/*
 * Reads a date-time text against a pattern whose '%' directives (Y, M, D, h, m, s, z) consume
 * fields that are stored into the DateTimeParts target, while every other pattern character must
 * match the text literally. parse advances two cursors, patternPos through the pattern and textPos
 * through the text, and every private helper reads and moves textPos. A mismatch, a short field or
 * leftover text throws IllegalArgumentException carrying the text; an unknown directive throws
 * InternalError. A second parse call finds both cursors at their ends and does nothing.
 */
package com.cymelia.railml;

import java.math.BigDecimal;
import java.math.BigInteger;

final class DateTimePatternParser
{
    private final String pattern;
    private final String text;
    private final int patternLength;
    private final int textLength;
    private int patternPos;
    private int textPos;
    final DateTimeParts  target;


    DateTimePatternParser ( DateTimeParts  target, String pattern, String text )
    {
        this.target = target;
        this.pattern       = pattern;
        this.text          = text;
        this.patternLength = this.pattern.length();
        this.textLength    = text.length();
    }


    public void parse()
    {
    for ( ; this.patternPos < this.patternLength; )
    {
        char ch = this.pattern.charAt( this.patternPos++ );

        if ( ch != (char) 37 )
            this.expect( ch );
        else
        {
        // A '%' as the last pattern character makes this charAt throw
        // StringIndexOutOfBoundsException.
        ch = this.pattern.charAt( this.patternPos++ );

        switch (ch)
        {
        case 'Y':
            this.parseYear();
            break;
        case 'M':
            this.target.setMonth( this.parseDigits( 2, 2 ) );
            break;
        case 'D':
            this.target.setDay( this.parseDigits( 2, 2 ) );
            break;
        case 'h':
            this.target.setHour( this.parseDigits( 2, 2 ) );
            break;
        case 'm':
            this.target.setMinute( this.parseDigits( 2, 2 ) );
            break;
        case 's':
            this.target.setSecond( this.parseDigits( 2, 2 ) );

            // Fractional seconds are optional: they are read only when a '.' directly follows the
            // two second digits.
            if ( this.peekChar() == 46 )
                this.target.setFractionalSecond( this.parseFraction() );
            break;
        case 'z':
            ch = this.peekChar();

            // 'Z' stores offset 0; '+' or '-' reads hh:mm; any other character stores no timezone
            // and consumes nothing.
            if ( ch == 90 )
                {
                    ++this.textPos;
                    this.target.setTimezone( 0 );
                }
            else if ( ch == 43 || ch == 45 )
                {
                    ++this.textPos;
                    int i = this.parseDigits( 2, 2 );

                    this.expect( ':' );

                    int j     = this.parseDigits( 2, 2 );
                    // The offset is in signed minutes: "-05:30" gives (5*60+30)*-1 = -330.
                    int k     = ( i * 60 + j ) * ( ( ch == 43 ) ? 1 : ( -1 ) );
                    this.target.setTimezone( k );
                }
            break;
        default:
            throw new InternalError();
        }
        }
    }

        // The whole text must be consumed, so input with trailing characters beyond the pattern
        // throws.
        if ( this.textPos != this.textLength )
            throw new IllegalArgumentException( this.text );
    }


  private char peekChar()
    {
        return ( this.textPos == this.textLength ) ? '\uffff' : this.text.charAt( this.textPos );
    }


  private char nextChar()
    {
        if ( this.textPos == this.textLength )
            throw new IllegalArgumentException( this.text );
        else
            return this.text.charAt( this.textPos++ );
    }


  private void expect( char ch )
    {
        if ( this.nextChar() != ch )
            throw new IllegalArgumentException( this.text );
    }


  /**
   * Accepts an optional '-' and then at least four digits; k counts the digits without the sign.
   * For "-12345", i is 1 and k is 5, so the year becomes the int -12345; ten or more digits go
   * through BigInteger instead, because they can exceed the int range.
   */
  private void parseYear()
    {
        int i = 0;
        int j = this.textPos;

        if ( this.peekChar() == 45 )
            {
                ++this.textPos;
                i = 1;
            }

        for ( ; DateTimeParts.isDigit( this.peekChar() ); ++this.textPos )
            ;

        int k = this.textPos - j - i;

        if ( k < 4 )
            throw new IllegalArgumentException( this.text );

        String s = this.text.substring( j, this.textPos );

        if ( k < 10 )
            this.target.setYear( Integer.parseInt( s ) );
        else
        this.target.setYear( new BigInteger( s ) );
    }


  private int parseDigits(
        int minDigits, int maxDigits
    )
    {
        int i = this.textPos;

        // The count is checked before each advance, so with a maximum of 2 and the text "123" the
        // loop stops after "12", leaving "3" for the next pattern step.
        for ( ; DateTimeParts.isDigit( this.peekChar() ); ++this.textPos )
            if ( this.textPos - i >= maxDigits )
                break;

        if ( this.textPos - i < minDigits )
            throw new IllegalArgumentException( this.text );
        else
            return Integer.parseInt( this.text.substring( i, this.textPos ) );
    }


  /**
   * The substring keeps the leading '.', so ".5" yields 0.5; a lone '.' with no digits makes the
   * BigDecimal constructor throw NumberFormatException.
   */
  private BigDecimal parseFraction()
    {
      {
        int i = this.textPos;

        if ( this.peekChar() != 46 )
            throw new IllegalArgumentException( this.text );
        else
        {
            ++this.textPos;

            for ( ; DateTimeParts.isDigit( this.peekChar() ); ++this.textPos )
                ;

            return new BigDecimal( this.text.substring( i, this.textPos ) );
        }
    }
    }
}
