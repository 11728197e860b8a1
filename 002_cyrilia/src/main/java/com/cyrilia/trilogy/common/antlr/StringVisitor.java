/*
 * Extracts the text of a bare or quoted string element.
 */
package com.cyrilia.trilogy.common.antlr;

/**
 * Processes string elements.
 */
public class StringVisitor extends TrilogyBaseVisitor<String> {

    @Override
    public String visitAtom( TrilogyParser.AtomContext ctx ) {
        return ctx.getText();
    }

    @Override
    public String visitQuotedString( TrilogyParser.QuotedStringContext ctx ) {
        String quotedString = ctx.getText();
        // Anything between the quotes is kept as written with no unescaping, so 'a b' becomes a b.
        return quotedString.substring( 1, quotedString.length() - 1 ); // Remove leading & trailing quote
    }

}
