package com.cyrilia.trilogy.common.antlr;

/**
 * Processes integer values converting to Integer.
 */
public class IntegerVisitor extends TrilogyBaseVisitor<Integer> {

    @Override
    public Integer visitIntegerValue( TrilogyParser.IntegerValueContext ctx ) {
        // Values outside the int range throw NumberFormatException.
        return Integer.parseInt( ctx.getText() );
    }

}
