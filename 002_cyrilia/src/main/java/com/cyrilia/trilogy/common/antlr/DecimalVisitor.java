/*
 * Turns plain decimal and unit-bearing values into a Double, using unit conversions registered
 * under the MeasureUnitConversion lookup path.
 */
package com.cyrilia.trilogy.common.antlr;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

import org.openide.util.lookup.Lookups;

/**
 * Processes decimal constants.
 */
public class DecimalVisitor extends TrilogyBaseVisitor<Double> {

    @Override
    public Double visitDecimalValue( TrilogyParser.DecimalValueContext ctx ) {
        return Double.parseDouble( ctx.value.getText() );
    }

    @Override
    public Double visitMeasureUnitValue( TrilogyParser.MeasureUnitValueContext ctx ) {

        String srcUnit = ctx.srcUnit.getText();
        String destUnit = ctx.destUnit;
        String hint = ctx.hint;
        double value = Double.parseDouble( ctx.value.getText() );

        // The first conversion returned whose suffix for the target unit and hint matches the
        // written unit produces the result through originalValue.
        for ( MeasureUnitConversion measureUnitConversion : Lookups.forPath( "MeasureUnitConversion" )
                .lookupAll( MeasureUnitConversion.class ) ) {
            String suffix = measureUnitConversion.suffix( destUnit, hint );
            if ( srcUnit.equals( suffix ) ) {
                return measureUnitConversion.originalValue( value, destUnit );
            }
        }

        // Reached when no registered conversion claims the written unit.
        throw new RuntimeException( "Invalid conversion from " + srcUnit + " to " + destUnit );

    }

}
