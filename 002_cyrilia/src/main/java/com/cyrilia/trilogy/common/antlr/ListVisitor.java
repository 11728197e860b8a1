/*
 * Collects the string items of a list into a set that keeps insertion order.
 */
package com.cyrilia.trilogy.common.antlr;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Processes lists with preserved order.
 */
public class ListVisitor extends TrilogyBaseVisitor<Collection<String>> {

    @Override
    public Collection<String> visitListValue( TrilogyParser.ListValueContext ctx ) {
        // A LinkedHashSet keeps first-seen order and drops repeats, so a, b, a becomes a, b.
        Collection<String> strings = new LinkedHashSet<>();
        for ( TrilogyParser.StringValueContext stringValueContext : ctx.stringValue() ) {
            strings.add( stringValueContext.accept( new StringVisitor() ) );
        }
        return strings;
    }

}
