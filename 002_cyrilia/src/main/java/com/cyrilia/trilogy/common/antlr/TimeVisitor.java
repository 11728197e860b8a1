/*
 * Turns parsed time expressions into a total number of seconds, either from an
 * hours-minutes-seconds form or from a plain seconds value.
 */
package com.cyrilia.trilogy.common.antlr;

public class TimeVisitor extends TrilogyBaseVisitor<Integer> {
    @Override
    public Integer visitTimeHHMMSS(TrilogyParser.TimeHHMMSSContext ctx) {
        // For 01:02:03 this gives 3 + 2*60 + 1*3600 = 3723; a field that is not an integer makes
        // parseInt throw NumberFormatException.
        return  Integer.parseInt(ctx.ss.getText())+
                Integer.parseInt(ctx.mm.getText())*60     +
                Integer.parseInt(ctx.hh.getText())*60*60;
    }

    @Override
    public Integer visitTimeSeconds(TrilogyParser.TimeSecondsContext ctx) {
        return Integer.parseInt(ctx.seconds.getText());
    }
}
