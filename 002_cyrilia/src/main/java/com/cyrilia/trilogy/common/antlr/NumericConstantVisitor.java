/*
 * Turns a numeric constant into a Number by passing the node to the typed visitor for its kind.
 * Integer and duration constants become Integer, time constants go to TimeVisitor, and length,
 * weight and speed constants go to DecimalVisitor, giving Double. Unlike ConstantVisitor it has no
 * string case; StatisticsOperatorVisitor reads its percentile and threshold arguments through it
 * and takes doubleValue.
 */
package com.cyrilia.trilogy.common.antlr;

/**
 * Processes all numeric constants and returns the constant as Number. Current numeric types supported are Integer
 * and Double.
 */
public class NumericConstantVisitor extends TrilogyBaseVisitor<Number> {

    @Override
    public Number visitIntegerConstant( TrilogyParser.IntegerConstantContext ctx ) {
        return ctx.accept( new IntegerVisitor() );
    }

    @Override
    public Number visitDurationConstant( TrilogyParser.DurationConstantContext ctx ) {
        return ctx.accept( new DurationVisitor() );
    }

    @Override
    public Number visitTimeConstant( TrilogyParser.TimeConstantContext ctx ) {
        return ctx.accept( new TimeVisitor() );
    }

    @Override
    public Number visitLengthConstant( TrilogyParser.LengthConstantContext ctx ) {
        return ctx.accept( new DecimalVisitor() );
    }

    @Override
    public Number visitWeightConstant( TrilogyParser.WeightConstantContext ctx ) {
        return ctx.accept( new DecimalVisitor() );
    }

    @Override
    public Number visitSpeedConstant( TrilogyParser.SpeedConstantContext ctx ) {
        return ctx.accept( new DecimalVisitor() );
    }

}
