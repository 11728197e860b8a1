package com.cyrilia.trilogy.common.antlr;

import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Processes duration values converting to seconds.
 */
public class DurationVisitor extends TrilogyBaseVisitor<Integer> {

    @Override
    public Integer visitDuration( TrilogyParser.DurationContext ctx ) {
        return Integer.parseInt( ctx.ss.getText() );
    }

    @Override
    public Integer visitDurationSS( TrilogyParser.DurationSSContext ctx ) {
        return Integer.parseInt( ctx.ss.getText() );
    }

    @Override
    public Integer visitDurationMM( TrilogyParser.DurationMMContext ctx ) {
        // Minutes only: 5 gives 300 seconds.
        int mm = Integer.parseInt( ctx.mm.getText() );
        return mm * 60;
    }

    @Override
    public Integer visitDurationHH( TrilogyParser.DurationHHContext ctx ) {
        int hh = Integer.parseInt( ctx.hh.getText() );
        // Hours only: 2 gives 7200 seconds.
        return hh * 60 * 60;
    }

    @Override
    public Integer visitDurationMMSS( TrilogyParser.DurationMMSSContext ctx ) {
        int mm = Integer.parseInt( ctx.mm.getText() );
        int ss = Integer.parseInt( ctx.ss.getText() );
        if ( ss < 0 || ss > 59 ) {
            throw new ParseCancellationException( "Expected: ss in [0..59]" );
        }
        // The seconds take the sign of the minutes, so -2:30 gives -150 rather than -90; with 0
        // minutes the seconds are dropped.
        return mm * 60 + ss * Integer.signum( mm );
    }

    @Override
    public Integer visitDurationHHMMSS( TrilogyParser.DurationHHMMSSContext ctx ) {
        int hh = Integer.parseInt( ctx.hh.getText() );
        int mm = Integer.parseInt( ctx.mm.getText() );
        int ss = Integer.parseInt( ctx.ss.getText() );
        if ( mm < 0 || mm > 59 ) {
            throw new ParseCancellationException( "Expected: mm in [0..59]" );
        }
        if ( ss < 0 || ss > 59 ) {
            throw new ParseCancellationException( "Expected: ss in [0..59]" );
        }
        // Minutes and seconds follow the sign of the hours: -1:30:00 gives -5400; with 0 hours
        // only 0 is returned.
        return hh * 3600 + mm * 60 * Integer.signum( hh ) + ss * Integer.signum( hh );
    }

}
