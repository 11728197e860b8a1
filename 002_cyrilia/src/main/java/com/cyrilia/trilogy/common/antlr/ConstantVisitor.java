/*
 * Turns a constant node into its value by passing the same node to a typed visitor chosen by the
 * kind of constant. Integer and duration constants come back as Integer, time constants go to
 * TimeVisitor, length, weight and speed all go through DecimalVisitor and yield Double, and
 * strings yield String. All of them are returned as Comparable, so a comparator function can order
 * them.
 */
package com.cyrilia.trilogy.common.antlr;

/**
 * Processes all constants and returns the value as Comparable. What to do with the value depends on the caller
 * class.
 */
public class ConstantVisitor extends TrilogyBaseVisitor<Comparable> {

    @Override
    public Comparable visitIntegerConstant( TrilogyParser.IntegerConstantContext ctx ) {
        return ctx.accept( new IntegerVisitor() );
    }

    @Override
    public Comparable visitDurationConstant( TrilogyParser.DurationConstantContext ctx ) {
        return ctx.accept( new DurationVisitor() );
    }

    @Override
    public Comparable visitTimeConstant( TrilogyParser.TimeConstantContext ctx ) {
        return ctx.accept( new TimeVisitor() );
    }

    @Override
    public Comparable visitLengthConstant( TrilogyParser.LengthConstantContext ctx ) {
        return ctx.accept( new DecimalVisitor() );
    }

    @Override
    public Comparable visitWeightConstant( TrilogyParser.WeightConstantContext ctx ) {
        return ctx.accept( new DecimalVisitor() );
    }

    @Override
    public Comparable visitSpeedConstant( TrilogyParser.SpeedConstantContext ctx ) {
        return ctx.accept( new DecimalVisitor() );
    }

    @Override
    public Comparable visitStringConstant( TrilogyParser.StringConstantContext ctx ) {
        return ctx.accept( new StringVisitor() );
    }

}
