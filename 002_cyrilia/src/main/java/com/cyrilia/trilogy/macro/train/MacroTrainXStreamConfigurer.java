/*
 * Sets up XML reading and writing for train types. It sets element names, writes chosen fields as
 * attributes, and converts colors in a compact form. It also marks rolling stock, category,
 * collection, group, operator, bundle and performances types as immutable. XStream writes
 * immutable types in full wherever they occur instead of as back-references. The boolean flag says
 * whether references to them are still accepted.
 */
package com.cyrilia.trilogy.macro.train;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.CompactColorConverter;
import com.cyrilia.trilogy.StrokeConverter;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.performances.PerformancesModel;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.rollingstock.model.TrainsetOverride;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;

import org.openide.util.Lookup;

public class MacroTrainXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        // Element names used in the XML in place of fully qualified class names.
        xStream.alias("train", MacroTrain.class);
        xStream.alias("schedule", MacroTrainSchedule.class);
        xStream.alias("template", MacroTrainTemplate.class);
        xStream.alias("course", MacroTrainCourse.class);
        xStream.alias("actualCourse", MacroActualTrainCourse.class);
        
        // These fields become XML attributes instead of child elements, so their values must
        // convert to a single string.
        xStream.useAttributeFor(MacroTrain.class, "trainNumber");
        xStream.useAttributeFor(MacroTrainCourse.class, "scheduleDate");
        xStream.useAttributeFor(MacroTrainCourse.class, "dayIndex");
        xStream.useAttributeFor(MacroTrainCourse.class, "courseIndex");
        xStream.useAttributeFor(MacroTrain.class, "color");
        // The Java field trainPath is written as a path element.
        xStream.aliasField("path", MacroTrain.class, "trainPath");

        // Normal priority makes XStream try this converter before its low-priority reflection
        // fallback.
        xStream.registerConverter(new CompactColorConverter(), XStream.PRIORITY_NORMAL);
        
        // False means these types are never written as references.
        xStream.addImmutableType(Trainset.class, false);
        xStream.addImmutableType(TrainsetOverride.class, false);
        // True keeps references to these types readable.
        xStream.addImmutableType(TrainBundle.class, true);
        xStream.addImmutableType(TrainOperator.class, true);
        xStream.addImmutableType(TrainCategory.class, true);
        xStream.addImmutableType(TrainCollection.class, true);
        xStream.addImmutableType(TrainGroup.class, true);
        xStream.useAttributeFor(TrainCategory.class, "name");
        xStream.useAttributeFor(TrainCategory.class, "freight");
        xStream.useAttributeFor(TrainCategory.class, "empty");
        xStream.useAttributeFor(TrainCategory.class, "color");
        xStream.useAttributeFor(TrainCollection.class, "name");
        xStream.useAttributeFor(TrainCollection.class, "active");
        xStream.useAttributeFor(TrainCollection.class, "stroke");
        xStream.useAttributeFor(TrainGroup.class, "name");
        xStream.useAttributeFor(TrainGroup.class, "comment");
        xStream.useAttributeFor(TrainGroup.class, "color");
        xStream.useAttributeFor(TrainOperator.class, "name");
        xStream.useAttributeFor(TrainOperator.class, "color");
        xStream.useAttributeFor(TrainOperator.class, "infrastructureManager");
        xStream.useAttributeFor(TrainOperator.class, "trainOperatingCompany");
        xStream.useAttributeFor(TrainBundle.class, "folder");
        xStream.useAttributeFor(TrainBundle.class, "name");
        xStream.useAttributeFor(TrainBundle.class, "color");
        
        xStream.useAttributeFor(MacroActualTrainCourse.class, "departed");
        xStream.useAttributeFor(MacroActualTrainCourse.class, "arrived");
        
        // TrainCategory and TrainCollection are registered here a second time, with false.
        xStream.addImmutableType(PerformancesModel.class, false);
        xStream.addImmutableType(TrainCategory.class, false);
        xStream.addImmutableType(TrainCollection.class, false);
        // StrokeConverter applies only to the stroke field of TrainCollection, not to other stroke
        // values.
        xStream.registerLocalConverter(TrainCollection.class, "stroke", new StrokeConverter());
        
    }

}
