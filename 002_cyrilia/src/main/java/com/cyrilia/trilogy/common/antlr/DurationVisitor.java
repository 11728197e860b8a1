/*
 * Turns each duration form into a whole number of seconds, multiplying minutes by 60 and hours by
 * 3600. The composite forms reject minute or second fields outside 0 to 59 with a
 * ParseCancellationException, which ANTLR uses to abort parsing.
 */
package com.cyrilia.trilogy.common.antlr;

import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Processes duration values converting to seconds.
 */
public class DurationVisitor extends TrilogyBaseVisitor<Integer> {

    @Override
    public Integer visitDuration( TrilogyParser.DurationContext ctx ) {
        // The bare form and the seconds form both read the ss token directly as seconds.
        return Integer.parseInt( ctx.ss.getText() );
    }

    @Override
    public Integer visitDurationSS( TrilogyParser.DurationSSContext ctx ) {
        return Integer.parseInt( ctx.ss.getText() );
    }

    @Override
    public Integer visitDurationMM( TrilogyParser.DurationMMContext ctx ) {
        // e.g. 5 minutes gives 300, and below, 2 hours gives 7200.
        int mm = Integer.parseInt( ctx.mm.getText() );
        return mm * 60;
    }

    @Override
    public Integer visitDurationHH( TrilogyParser.DurationHHContext ctx ) {
        int hh = Integer.parseInt( ctx.hh.getText() );
        return hh * 60 * 60;
    }

    @Override
    public Integer visitDurationMMSS( TrilogyParser.DurationMMSSContext ctx ) {
        // Minutes have no upper bound here, so 90:00 gives 5400; only the seconds are range
        // checked.
        int mm = Integer.parseInt( ctx.mm.getText() );
        int ss = Integer.parseInt( ctx.ss.getText() );
        if ( ss < 0 || ss > 59 ) {
            throw new ParseCancellationException( "Expected: ss in [0..59]" );
        }
        // The seconds take the sign of the minutes, so -2:30 gives -150 rather than -90, and
        // -0:30 gives -30.
        return mm * 60 + ss * ( ctx.mm.getText().startsWith( "-" ) ? -1 : 1 );
    }

    @Override
    public Integer visitDurationHHMMSS( TrilogyParser.DurationHHMMSSContext ctx ) {
        int hh = Integer.parseInt( ctx.hh.getText() );
        int mm = Integer.parseInt( ctx.mm.getText() );
        int ss = Integer.parseInt( ctx.ss.getText() );
        // Hours are unbounded; e.g. 1:02:03 gives 3600 + 120 + 3 = 3723.
        if ( mm < 0 || mm > 59 ) {
            throw new ParseCancellationException( "Expected: mm in [0..59]" );
        }
        if ( ss < 0 || ss > 59 ) {
            throw new ParseCancellationException( "Expected: ss in [0..59]" );
        }
        // Minutes and seconds follow the sign of the hours: -1:30:00 gives -5400, and -0:30:00
        // gives -1800.
        int sign = ctx.hh.getText().startsWith( "-" ) ? -1 : 1;
        return hh * 3600 + mm * 60 * sign + ss * sign;
    }

}
