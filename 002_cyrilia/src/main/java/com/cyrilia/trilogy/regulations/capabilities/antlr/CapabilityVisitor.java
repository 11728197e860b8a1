/*
 * Turns parsed capability names into Capability objects through Capability.byCode, which throws
 * IllegalArgumentException for codes it cannot match.
 */
package com.cyrilia.trilogy.regulations.capabilities.antlr;

import com.cyrilia.trilogy.common.antlr.TrilogyBaseVisitor;
import com.cyrilia.trilogy.common.antlr.TrilogyParser;
import com.cyrilia.trilogy.regulations.capabilities.Capability;

public class CapabilityVisitor extends TrilogyBaseVisitor<Capability> {

    @Override
    public Capability visitAtom(TrilogyParser.AtomContext ctx) {
        return Capability.byCode(ctx.getText());
    }

    @Override
    public Capability visitQuotedString(TrilogyParser.QuotedStringContext ctx) {
        final String quotedString = ctx.getText();
        // Drops the first and last characters, the quotes, so a six-character quoted TPWS yields
        // the four-character code.
        return Capability.byCode(quotedString.substring(1, quotedString.length() - 1));
    }

}
