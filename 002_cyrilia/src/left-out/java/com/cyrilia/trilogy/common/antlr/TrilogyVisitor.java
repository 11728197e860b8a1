/*
 * Declares the callbacks a visitor over the Trilogy parse tree must supply: each takes one context
 * type nested in TrilogyParser and returns the result type T that the implementing visitor picks.
 * Because the interface extends ANTLR's ParseTreeVisitor, an implementation also owes visit,
 * visitChildren, visitTerminal and visitErrorNode, which is why concrete visitors usually extend a
 * base class that supplies them. None of the methods shown has a body, and the interface holds no
 * state, so any state shared across one walk of a tree lives in the implementing class. Control
 * reaches these methods when a context's accept call dispatches to the visitor during a visit.
 */
package com.cyrilia.trilogy.common.antlr;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link TrilogyParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
@SuppressWarnings("CheckReturnValue")
public interface TrilogyVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * The Macro-prefixed callbacks take the contexts for the macro forms. T is fixed once for the
	 * whole visitor, so a visitor that must yield a different kind of result for each macro (an
	 * evaluator here, a sorter there) has to use a common supertype such as Object and cast where
	 * the result is consumed. The cast then fails at run time, not at compile time, if the two
	 * sides disagree.
	 */
	public T visitMacroTrainEvaluator(TrilogyParser.MacroTrainEvaluatorContext ctx);

	public T visitMacroStationPredicate(TrilogyParser.MacroStationPredicateContext ctx);

	public T visitMacroTrainSorter(TrilogyParser.MacroTrainSorterContext ctx);

	public T visitMacroTrainPathEntryEvaluator(TrilogyParser.MacroTrainPathEntryEvaluatorContext ctx);

	/**
	 * Statistics evaluator expressions come in a train-level and an entry-level form with separate
	 * context types. A visitor must implement both even if it treats them alike, because either
	 * context may be dispatched and neither method has a default body to fall back on.
	 */
	public T visitMacroTrainStatisticsEvaluatorExpression(TrilogyParser.MacroTrainStatisticsEvaluatorExpressionContext ctx);

	public T visitEntryStatisticsEvaluatorExpression(TrilogyParser.EntryStatisticsEvaluatorExpressionContext ctx);

	/**
	 * Each evaluator shape has a general expression form and a constant form, each with its own
	 * context class. An implementation that reduces the constant form by delegating to the general
	 * one must still override both methods, because nothing here routes one to the other.
	 */
	public T visitTrainEvaluatorExpression(TrilogyParser.TrainEvaluatorExpressionContext ctx);

	public T visitEntryEvaluatorExpression(TrilogyParser.EntryEvaluatorExpressionContext ctx);

	public T visitTrainEvaluatorConstantExpression(TrilogyParser.TrainEvaluatorConstantExpressionContext ctx);

	public T visitEntryEvaluatorConstantExpression(TrilogyParser.EntryEvaluatorConstantExpressionContext ctx);

	/**
	 * The conditional evaluator variants mirror the plain ones for trains and entries, again split
	 * into expression and constant forms. Any branching on a condition has to be written in the
	 * implementation, which must visit the condition context and the chosen branch itself, since
	 * the interface does no recursion on its own.
	 */
	public T visitConditionalTrainEvaluatorExpression(TrilogyParser.ConditionalTrainEvaluatorExpressionContext ctx);

	public T visitConditionalTrainEvaluatorConstantExpression(TrilogyParser.ConditionalTrainEvaluatorConstantExpressionContext ctx);

	public T visitConditionalEntryEvaluatorExpression(TrilogyParser.ConditionalEntryEvaluatorExpressionContext ctx);

	public T visitConditionalEntryEvaluatorConstantExpression(TrilogyParser.ConditionalEntryEvaluatorConstantExpressionContext ctx);

	/**
	 * The three list expressions take station names, trainset names and train numbers. Each gets
	 * its own context class, so a visitor that builds a collection decides in each method how to
	 * read the child tokens and how to handle an empty or duplicated entry; the interface imposes
	 * no rule on either.
	 */
	public T visitStationNameListExpression(TrilogyParser.StationNameListExpressionContext ctx);

	public T visitTrainsetNameListExpression(TrilogyParser.TrainsetNameListExpressionContext ctx);

	public T visitTrainNumberListExpression(TrilogyParser.TrainNumberListExpressionContext ctx);

	/**
	 * Predicate expressions are split by subject (train, entry, trainset). Keeping separate
	 * context types lets a visitor return a predicate of the right element type from each method
	 * while still sharing the single result type T.
	 */
	public T visitTrainPredicateExpression(TrilogyParser.TrainPredicateExpressionContext ctx);

	public T visitEntryPredicateExpression(TrilogyParser.EntryPredicateExpressionContext ctx);

	public T visitTrainsetPredicateExpression(TrilogyParser.TrainsetPredicateExpressionContext ctx);

	/**
	 * A comparator expression and a fallback comparator expression are distinct contexts. A
	 * visitor that builds a chain of comparisons must visit the fallback's inner parts itself to
	 * combine them, because this interface supplies no combining logic.
	 */
	public T visitTrainComparatorExpression(TrilogyParser.TrainComparatorExpressionContext ctx);

	public T visitFallbackTrainComparatorExpression(TrilogyParser.FallbackTrainComparatorExpressionContext ctx);

	/**
	 * From here the callbacks take attribute contexts, grouped by name suffix:
	 * TrainCourseAttribute, ActualTrainCourseAttribute, TrainAttribute and plain Attribute. The
	 * suffix is the only grouping the interface shows; a visitor that handles a group the same way
	 * still needs one override per context, since they share no common parameter type here.
	 */
	public T visitDayIndexTrainCourseAttribute(TrilogyParser.DayIndexTrainCourseAttributeContext ctx);

	public T visitCourseIndexTrainCourseAttribute(TrilogyParser.CourseIndexTrainCourseAttributeContext ctx);

	public T visitRunIndexTrainCourseAttribute(TrilogyParser.RunIndexTrainCourseAttributeContext ctx);

	public T visitDateTrainCourseAttribute(TrilogyParser.DateTrainCourseAttributeContext ctx);

	public T visitRunKeyTrainCourseAttribute(TrilogyParser.RunKeyTrainCourseAttributeContext ctx);

	/**
	 * RunningTimeTrainAttribute sits among the course attributes but carries the TrainAttribute
	 * suffix. Its position in this listing has no effect: Java dispatch picks the method by
	 * context type, never by declaration order.
	 */
	public T visitRunningTimeTrainAttribute(TrilogyParser.RunningTimeTrainAttributeContext ctx);

	/**
	 * The delay-related ActualTrainCourseAttribute callbacks each take their own context, so a
	 * visitor cannot tell these attributes apart by inspecting a shared context object; each
	 * method simply knows which attribute it serves.
	 */
	public T visitCurrentDelayActualTrainCourseAttribute(TrilogyParser.CurrentDelayActualTrainCourseAttributeContext ctx);

	public T visitDelayAtDestinationActualTrainCourseAttribute(TrilogyParser.DelayAtDestinationActualTrainCourseAttributeContext ctx);

	public T visitDelayAtOriginActualTrainCourseAttribute(TrilogyParser.DelayAtOriginActualTrainCourseAttributeContext ctx);

	public T visitMaxDelayActualTrainCourseAttribute(TrilogyParser.MaxDelayActualTrainCourseAttributeContext ctx);

	public T visitMinDelayActualTrainCourseAttribute(TrilogyParser.MinDelayActualTrainCourseAttributeContext ctx);

	/**
	 * Planned and actual arrival and departure times for a train have four separate contexts. A
	 * visitor that maps attributes to accessors can return, for example, a function object as T
	 * from each of these four methods.
	 */
	public T visitArrivalTimeTrainAttribute(TrilogyParser.ArrivalTimeTrainAttributeContext ctx);

	public T visitDepartureTimeTrainAttribute(TrilogyParser.DepartureTimeTrainAttributeContext ctx);

	public T visitActualArrivalTimeTrainAttribute(TrilogyParser.ActualArrivalTimeTrainAttributeContext ctx);

	public T visitActualDepartureTimeTrainAttribute(TrilogyParser.ActualDepartureTimeTrainAttributeContext ctx);

	/**
	 * The descriptive train attributes (number, category, collection, operator and the rest down
	 * to service code) each take a distinct context. When a new attribute alternative is added to
	 * the parser, a matching method must be added here and implemented in every class that
	 * implements this interface directly, or those classes stop compiling.
	 */
	public T visitTrainNumberAttribute(TrilogyParser.TrainNumberAttributeContext ctx);

	public T visitTrainCategoryAttribute(TrilogyParser.TrainCategoryAttributeContext ctx);

	public T visitTrainCollectionAttribute(TrilogyParser.TrainCollectionAttributeContext ctx);

	public T visitTrainOperatorAttribute(TrilogyParser.TrainOperatorAttributeContext ctx);

	public T visitServiceClassAttribute(TrilogyParser.ServiceClassAttributeContext ctx);

	public T visitOriginAttribute(TrilogyParser.OriginAttributeContext ctx);

	public T visitDestinationAttribute(TrilogyParser.DestinationAttributeContext ctx);

	/**
	 * Three bundle callbacks exist side by side: folder-and-name, name only and folder only. They
	 * are separate contexts, so a visitor must not assume that one of them also covers the others.
	 */
	public T visitBundleFolderAndNameAttribute(TrilogyParser.BundleFolderAndNameAttributeContext ctx);

	public T visitBundleNameAttribute(TrilogyParser.BundleNameAttributeContext ctx);

	public T visitBundleFolderAttribute(TrilogyParser.BundleFolderAttributeContext ctx);

	public T visitTrainGroupAttribute(TrilogyParser.TrainGroupAttributeContext ctx);

	public T visitTrainServiceCodeAttribute(TrilogyParser.TrainServiceCodeAttributeContext ctx);

	/**
	 * These TrainAttribute contexts, down to the service-code list, are kept as separate callbacks
	 * just like the rest. Whatever value kind each one yields is up to the implementation; the
	 * interface fixes only the single type T.
	 */
	public T visitPassengerTrainAttribute(TrilogyParser.PassengerTrainAttributeContext ctx);

	public T visitFreightTrainAttribute(TrilogyParser.FreightTrainAttributeContext ctx);

	public T visitEmptyTrainAttribute(TrilogyParser.EmptyTrainAttributeContext ctx);

	public T visitRevenueTrainAttribute(TrilogyParser.RevenueTrainAttributeContext ctx);

	public T visitArrivedActualTrainCourseAttribute(TrilogyParser.ArrivedActualTrainCourseAttributeContext ctx);

	public T visitDepartedActualTrainCourseAttribute(TrilogyParser.DepartedActualTrainCourseAttributeContext ctx);

	public T visitDiagramTrainAttribute(TrilogyParser.DiagramTrainAttributeContext ctx);

	public T visitTrainsetsTrainAttribute(TrilogyParser.TrainsetsTrainAttributeContext ctx);

	public T visitServiceCodesTrainAttribute(TrilogyParser.ServiceCodesTrainAttributeContext ctx);

	/**
	 * OperatingPeriodTrainScheduleAttribute is the only callback here with the
	 * TrainScheduleAttribute suffix; it is dispatched like every other context and needs its own
	 * override.
	 */
	public T visitOperatingPeriodTrainScheduleAttribute(TrilogyParser.OperatingPeriodTrainScheduleAttributeContext ctx);

	/**
	 * The SectionAttribute callbacks, along with the two ActualTrainCourseAttribute contexts
	 * listed among them, take contexts for attributes of a section. A visitor that treats every
	 * section attribute alike still needs one override per context, because the parameter types
	 * are unrelated as far as this interface shows.
	 */
	public T visitIntegerSectionAttribute(TrilogyParser.IntegerSectionAttributeContext ctx);

	public T visitRunningTimeSectionAttribute(TrilogyParser.RunningTimeSectionAttributeContext ctx);

	public T visitActualRunningTimeActualTrainCourseAttribute(TrilogyParser.ActualRunningTimeActualTrainCourseAttributeContext ctx);

	public T visitRunningTimeDelayActualTrainCourseAttribute(TrilogyParser.RunningTimeDelayActualTrainCourseAttributeContext ctx);

	public T visitEntryTimeSectionAttribute(TrilogyParser.EntryTimeSectionAttributeContext ctx);

	public T visitExitTimeSectionAttribute(TrilogyParser.ExitTimeSectionAttributeContext ctx);

	public T visitLineSectionAttribute(TrilogyParser.LineSectionAttributeContext ctx);

	public T visitTrainsetSectionAttribute(TrilogyParser.TrainsetSectionAttributeContext ctx);

	public T visitServiceCodeSectionAttribute(TrilogyParser.ServiceCodeSectionAttributeContext ctx);

	public T visitNoStopSectionAttribute(TrilogyParser.NoStopSectionAttributeContext ctx);

	public T visitStoppingSectionAttribute(TrilogyParser.StoppingSectionAttributeContext ctx);

	public T visitCallingSectionAttribute(TrilogyParser.CallingSectionAttributeContext ctx);

	public T visitLinesSectionAttribute(TrilogyParser.LinesSectionAttributeContext ctx);

	public T visitServiceCodesSectionAttribute(TrilogyParser.ServiceCodesSectionAttributeContext ctx);

	/**
	 * EntryAttribute callbacks start here and run through the delay, time, station, line,
	 * service-code and flag contexts. Each has its own method, so a visitor that resolves an
	 * attribute to a value reader returns that reader as T from the matching method.
	 */
	public T visitIntegerEntryAttribute(TrilogyParser.IntegerEntryAttributeContext ctx);

	public T visitStopTimeAttribute(TrilogyParser.StopTimeAttributeContext ctx);

	/**
	 * The ActualEntryAttribute delay family (plain, arrival, departure, published, headway,
	 * estimated, last known, stop, primary, secondary) lists one callback per context. If a
	 * context is added to the parser without a method here, that context's accept will not reach a
	 * dedicated method in this interface.
	 */
	public T visitDelayActualEntryAttribute(TrilogyParser.DelayActualEntryAttributeContext ctx);

	public T visitArrivalDelayActualEntryAttribute(TrilogyParser.ArrivalDelayActualEntryAttributeContext ctx);

	public T visitDepartureDelayActualEntryAttribute(TrilogyParser.DepartureDelayActualEntryAttributeContext ctx);

	public T visitPublishedArrivalDelayActualEntryAttribute(TrilogyParser.PublishedArrivalDelayActualEntryAttributeContext ctx);

	public T visitPublishedDepartureDelayActualEntryAttribute(TrilogyParser.PublishedDepartureDelayActualEntryAttributeContext ctx);

	public T visitArrivalHeadwayActualEntryAttribute(TrilogyParser.ArrivalHeadwayActualEntryAttributeContext ctx);

	public T visitDepartureHeadwayActualEntryAttribute(TrilogyParser.DepartureHeadwayActualEntryAttributeContext ctx);

	public T visitEstimatedArrivalDelayActualEntryAttribute(TrilogyParser.EstimatedArrivalDelayActualEntryAttributeContext ctx);

	public T visitEstimatedDepartureDelayActualEntryAttribute(TrilogyParser.EstimatedDepartureDelayActualEntryAttributeContext ctx);

	public T visitLastKnownDelayActualEntryAttribute(TrilogyParser.LastKnownDelayActualEntryAttributeContext ctx);

	public T visitStopDelayActualEntryAttribute(TrilogyParser.StopDelayActualEntryAttributeContext ctx);

	public T visitPrimaryDelayActualEntryAttribute(TrilogyParser.PrimaryDelayActualEntryAttributeContext ctx);

	public T visitSecondaryDelayActualEntryAttribute(TrilogyParser.SecondaryDelayActualEntryAttributeContext ctx);

	public T visitArrivalTimeEntryAttribute(TrilogyParser.ArrivalTimeEntryAttributeContext ctx);

	public T visitDepartureTimeEntryAttribute(TrilogyParser.DepartureTimeEntryAttributeContext ctx);

	public T visitActualArrivalTimeEntryAttribute(TrilogyParser.ActualArrivalTimeEntryAttributeContext ctx);

	public T visitActualDepartureTimeEntryAttribute(TrilogyParser.ActualDepartureTimeEntryAttributeContext ctx);

	/**
	 * Station and StationWithIndex entry attributes are distinct contexts. A visitor that needs
	 * the index must read it from the StationWithIndex context, since the plain station context is
	 * a different type.
	 */
	public T visitStationEntryAttribute(TrilogyParser.StationEntryAttributeContext ctx);

	public T visitStationWithIndexEntryAttribute(TrilogyParser.StationWithIndexEntryAttributeContext ctx);

	public T visitTrackEntryAttribute(TrilogyParser.TrackEntryAttributeContext ctx);

	public T visitTypeEntryAttribute(TrilogyParser.TypeEntryAttributeContext ctx);

	/**
	 * Inbound and outbound line attributes come in line-track and line-only variants, four
	 * contexts in all. A visitor must implement each, and returning the same T for the track and
	 * line-only forms is allowed but not required by this interface.
	 */
	public T visitInboundLineTrackEntryAttribute(TrilogyParser.InboundLineTrackEntryAttributeContext ctx);

	public T visitInboundLineEntryAttribute(TrilogyParser.InboundLineEntryAttributeContext ctx);

	public T visitOutboundLineTrackEntryAttribute(TrilogyParser.OutboundLineTrackEntryAttributeContext ctx);

	public T visitOutboundLineEntryAttribute(TrilogyParser.OutboundLineEntryAttributeContext ctx);

	public T visitServiceCodeEntryAttribute(TrilogyParser.ServiceCodeEntryAttributeContext ctx);

	public T visitInboundServiceCodeEntryAttribute(TrilogyParser.InboundServiceCodeEntryAttributeContext ctx);

	public T visitOutboundServiceCodeEntryAttribute(TrilogyParser.OutboundServiceCodeEntryAttributeContext ctx);

	/**
	 * The entry flag callbacks (stopping, calling, arriving and so on through connection) and the
	 * ActualEntryAttribute flags after them take contexts with no shared parameter type. A visitor
	 * that returns a boolean predicate as T builds one per method.
	 */
	public T visitStoppingEntryAttribute(TrilogyParser.StoppingEntryAttributeContext ctx);

	public T visitCallingEntryAttribute(TrilogyParser.CallingEntryAttributeContext ctx);

	public T visitArrivingEntryAttribute(TrilogyParser.ArrivingEntryAttributeContext ctx);

	public T visitDepartingEntryAttribute(TrilogyParser.DepartingEntryAttributeContext ctx);

	public T visitPassingEntryAttribute(TrilogyParser.PassingEntryAttributeContext ctx);

	public T visitOriginEntryAttribute(TrilogyParser.OriginEntryAttributeContext ctx);

	public T visitDestinationEntryAttribute(TrilogyParser.DestinationEntryAttributeContext ctx);

	public T visitInterpolatedEntryAttribute(TrilogyParser.InterpolatedEntryAttributeContext ctx);

	public T visitPeakHourEntryAttribute(TrilogyParser.PeakHourEntryAttributeContext ctx);

	public T visitTurnbackEntryAttribute(TrilogyParser.TurnbackEntryAttributeContext ctx);

	public T visitTrainsetChangeEntryAttribute(TrilogyParser.TrainsetChangeEntryAttributeContext ctx);

	public T visitConnectionEntryAttribute(TrilogyParser.ConnectionEntryAttributeContext ctx);

	public T visitArrivedActualEntryAttribute(TrilogyParser.ArrivedActualEntryAttributeContext ctx);

	public T visitDepartedActualEntryAttribute(TrilogyParser.DepartedActualEntryAttributeContext ctx);

	public T visitStoppedActualEntryAttribute(TrilogyParser.StoppedActualEntryAttributeContext ctx);

	public T visitDelayedActualEntryAttribute(TrilogyParser.DelayedActualEntryAttributeContext ctx);

	public T visitEarlyActualEntryAttribute(TrilogyParser.EarlyActualEntryAttributeContext ctx);

	public T visitSkippedActualEntryAttribute(TrilogyParser.SkippedActualEntryAttributeContext ctx);

	/**
	 * The StationAttribute callbacks cover integer, type, load factor, group, name, code, list and
	 * boolean contexts. The integer, list and boolean forms each take one context for their whole
	 * kind, so any choice among concrete attributes of that kind happens inside the implementation
	 * by reading that context.
	 */
	public T visitIntegerStationAttribute(TrilogyParser.IntegerStationAttributeContext ctx);

	public T visitTypeStationAttribute(TrilogyParser.TypeStationAttributeContext ctx);

	public T visitLoadFactorStationAttribute(TrilogyParser.LoadFactorStationAttributeContext ctx);

	public T visitGroupStationAttribute(TrilogyParser.GroupStationAttributeContext ctx);

	public T visitNameStationAttribute(TrilogyParser.NameStationAttributeContext ctx);

	public T visitCodeStationAttribute(TrilogyParser.CodeStationAttributeContext ctx);

	public T visitListStationAttribute(TrilogyParser.ListStationAttributeContext ctx);

	public T visitBooleanStationAttribute(TrilogyParser.BooleanStationAttributeContext ctx);

	/**
	 * Trainset attribute callbacks follow. CapabilitiesTrainsetAttributes is spelled in the
	 * plural, unlike its neighbours; a visitor must override it under exactly that name, or the
	 * class will not compile against this interface.
	 */
	public T visitPartsTrainsetAttribute(TrilogyParser.PartsTrainsetAttributeContext ctx);

	public T visitBwpTrainsetAttribute(TrilogyParser.BwpTrainsetAttributeContext ctx);

	public T visitTrainsetLengthAttribute(TrilogyParser.TrainsetLengthAttributeContext ctx);

	public T visitTrainsetWeightAttribute(TrilogyParser.TrainsetWeightAttributeContext ctx);

	public T visitTrainsetGrossWeightAttribute(TrilogyParser.TrainsetGrossWeightAttributeContext ctx);

	public T visitTrainsetNetWeightAttribute(TrilogyParser.TrainsetNetWeightAttributeContext ctx);

	public T visitTrainsetTareWeightAttribute(TrilogyParser.TrainsetTareWeightAttributeContext ctx);

	public T visitMaxSpeedTrainsetAttribute(TrilogyParser.MaxSpeedTrainsetAttributeContext ctx);

	public T visitNameTrainsetAttribute(TrilogyParser.NameTrainsetAttributeContext ctx);

	public T visitSpeedTypeTrainsetAttribute(TrilogyParser.SpeedTypeTrainsetAttributeContext ctx);

	public T visitCapabilitiesTrainsetAttributes(TrilogyParser.CapabilitiesTrainsetAttributesContext ctx);

	public T visitEnginesTrainsetAttribute(TrilogyParser.EnginesTrainsetAttributeContext ctx);

	public T visitBooleanTrainsetAttribute(TrilogyParser.BooleanTrainsetAttributeContext ctx);

	/**
	 * Distribution specifications are split into normal and log-normal from mean and variance,
	 * log-normal from scale and shape, and uniform. A visitor that builds a distribution object
	 * reads that form's parameters from its own context, so the parameter handling stays per
	 * method.
	 */
	public T visitNormalFromMeanAndVarianceDistributionSpecification(TrilogyParser.NormalFromMeanAndVarianceDistributionSpecificationContext ctx);

	public T visitLogNormalFromMeanAndVarianceDistributionSpecification(TrilogyParser.LogNormalFromMeanAndVarianceDistributionSpecificationContext ctx);

	public T visitLogNormalFromScaleAndShapeDistributionSpecification(TrilogyParser.LogNormalFromScaleAndShapeDistributionSpecificationContext ctx);

	public T visitUniformDistributionSpecification(TrilogyParser.UniformDistributionSpecificationContext ctx);

	/**
	 * Stochastic sampler specifications come as a single value, a named sampler or a distribution;
	 * the deterministic time specification after them has one single-value form. Each is a
	 * separate context, so a sampler-building visitor writes one override for each and may visit
	 * the distribution context from the distribution variant.
	 */
	public T visitSingleValueStochasticDistributionSamplerSpecification(TrilogyParser.SingleValueStochasticDistributionSamplerSpecificationContext ctx);

	public T visitNamedStochasticDistributionSamplerSpecification(TrilogyParser.NamedStochasticDistributionSamplerSpecificationContext ctx);

	public T visitDistributionStochasticDistributionSamplerSpecification(TrilogyParser.DistributionStochasticDistributionSamplerSpecificationContext ctx);

	public T visitSingleValueDeterministicTimeSpecification(TrilogyParser.SingleValueDeterministicTimeSpecificationContext ctx);

	/**
	 * IntegerValue precedes the duration forms. Durations have HHMMSS, MMSS, SS, MM and HH shapes
	 * plus a general DurationContext, each dispatched separately, so a visitor that converts
	 * durations to one unit does the arithmetic per shape. For example, an HHMMSS reading of 1 h 2
	 * min 3 s gives 3600 + 120 + 3 = 3723 seconds, while an MM reading of 2 gives 120 seconds.
	 */
	public T visitIntegerValue(TrilogyParser.IntegerValueContext ctx);

	public T visitDurationHHMMSS(TrilogyParser.DurationHHMMSSContext ctx);

	public T visitDurationMMSS(TrilogyParser.DurationMMSSContext ctx);

	public T visitDurationSS(TrilogyParser.DurationSSContext ctx);

	public T visitDurationMM(TrilogyParser.DurationMMContext ctx);

	public T visitDurationHH(TrilogyParser.DurationHHContext ctx);

	public T visitDuration(TrilogyParser.DurationContext ctx);

	/**
	 * Times have an HHMMSS form and a seconds form. A visitor normalising both to seconds since
	 * midnight would turn 01:00:00 in the first form into 3600, the same result the seconds form
	 * gives for 3600.
	 */
	public T visitTimeHHMMSS(TrilogyParser.TimeHHMMSSContext ctx);

	public T visitTimeSeconds(TrilogyParser.TimeSecondsContext ctx);

	/**
	 * Time units and time roundings each come as second, minute and hour contexts. A visitor that
	 * returns a scale factor as T would give 1, 60 and 3600 respectively, picked by which of these
	 * three methods dispatch reaches.
	 */
	public T visitSecondTimeUnit(TrilogyParser.SecondTimeUnitContext ctx);

	public T visitMinuteTimeUnit(TrilogyParser.MinuteTimeUnitContext ctx);

	public T visitHourTimeUnit(TrilogyParser.HourTimeUnitContext ctx);

	public T visitSecondTimeRounding(TrilogyParser.SecondTimeRoundingContext ctx);

	public T visitMinuteTimeRounding(TrilogyParser.MinuteTimeRoundingContext ctx);

	public T visitHourTimeRounding(TrilogyParser.HourTimeRoundingContext ctx);

	/**
	 * The length, weight and speed value contexts, together with the measure unit context, keep
	 * magnitude and unit apart. A visitor that combines them has to visit the unit itself, because
	 * no callback here does that on its behalf.
	 */
	public T visitLengthValue(TrilogyParser.LengthValueContext ctx);

	public T visitWeightValue(TrilogyParser.WeightValueContext ctx);

	public T visitSpeedValue(TrilogyParser.SpeedValueContext ctx);

	public T visitMeasureUnitValue(TrilogyParser.MeasureUnitValueContext ctx);

	/**
	 * DecimalValue, Atom, QuotedString and ListValue are the plain value contexts. Stripping the
	 * quotes from a quoted string, or splitting a list into its items, is left to the
	 * implementation; the interface only hands over the context.
	 */
	public T visitDecimalValue(TrilogyParser.DecimalValueContext ctx);

	public T visitAtom(TrilogyParser.AtomContext ctx);

	public T visitQuotedString(TrilogyParser.QuotedStringContext ctx);

	public T visitListValue(TrilogyParser.ListValueContext ctx);

	/**
	 * The TrainsetValue callbacks cover integer, string, boolean, length, weight and speed
	 * contexts. They parallel the trainset expression callbacks further down, which a visitor can
	 * use to check that each value kind there has a matching value method here.
	 */
	public T visitIntegerTrainsetValue(TrilogyParser.IntegerTrainsetValueContext ctx);

	public T visitStringTrainsetValue(TrilogyParser.StringTrainsetValueContext ctx);

	public T visitBooleanTrainsetValue(TrilogyParser.BooleanTrainsetValueContext ctx);

	public T visitLengthTrainsetValue(TrilogyParser.LengthTrainsetValueContext ctx);

	public T visitWeightTrainsetValue(TrilogyParser.WeightTrainsetValueContext ctx);

	public T visitSpeedTrainsetValue(TrilogyParser.SpeedTrainsetValueContext ctx);

	/**
	 * The EntryValue callbacks, and the list and length entry attributes that close the group,
	 * take the contexts an entry expression compares against. The inbound and outbound trainset
	 * forms are separate, so a visitor keeps the two directions apart by method rather than by a
	 * flag.
	 */
	public T visitBooleanEntryValue(TrilogyParser.BooleanEntryValueContext ctx);

	public T visitOutboundTrainsetEntryValue(TrilogyParser.OutboundTrainsetEntryValueContext ctx);

	public T visitInboundTrainsetEntryValue(TrilogyParser.InboundTrainsetEntryValueContext ctx);

	public T visitStringEntryValue(TrilogyParser.StringEntryValueContext ctx);

	public T visitDurationEntryValue(TrilogyParser.DurationEntryValueContext ctx);

	public T visitRelativeSectionValue(TrilogyParser.RelativeSectionValueContext ctx);

	public T visitLengthEntryValue(TrilogyParser.LengthEntryValueContext ctx);

	public T visitStationEntryValue(TrilogyParser.StationEntryValueContext ctx);

	public T visitIntegerEntryValue(TrilogyParser.IntegerEntryValueContext ctx);

	public T visitTimeEntryValue(TrilogyParser.TimeEntryValueContext ctx);

	public T visitRelativeEntryValue(TrilogyParser.RelativeEntryValueContext ctx);

	public T visitListEntryAttribute(TrilogyParser.ListEntryAttributeContext ctx);

	public T visitLengthEntryAttribute(TrilogyParser.LengthEntryAttributeContext ctx);

	/**
	 * Relative entry directions (previous, next, past, upcoming) and the relative entry
	 * classifiers are small contexts, each with its own callback. A visitor commonly maps each to
	 * one constant; since T is shared, that constant must fit the same result type as everything
	 * else this visitor returns.
	 */
	public T visitPreviousRelativeEntryDirection(TrilogyParser.PreviousRelativeEntryDirectionContext ctx);

	public T visitNextRelativeEntryDirection(TrilogyParser.NextRelativeEntryDirectionContext ctx);

	public T visitPastRelativeEntryDirection(TrilogyParser.PastRelativeEntryDirectionContext ctx);

	public T visitUpcomingRelativeEntryDirection(TrilogyParser.UpcomingRelativeEntryDirectionContext ctx);

	public T visitAnyRelativeEntryClassifier(TrilogyParser.AnyRelativeEntryClassifierContext ctx);

	public T visitStopRelativeEntryClassifier(TrilogyParser.StopRelativeEntryClassifierContext ctx);

	public T visitStationStopRelativeEntryClassifier(TrilogyParser.StationStopRelativeEntryClassifierContext ctx);

	public T visitStationTrackRelativeEntryClassifier(TrilogyParser.StationTrackRelativeEntryClassifierContext ctx);

	public T visitDepartureRelativeEntryClassifier(TrilogyParser.DepartureRelativeEntryClassifierContext ctx);

	public T visitArrivalRelativeEntryClassifier(TrilogyParser.ArrivalRelativeEntryClassifierContext ctx);

	public T visitPassRelativeEntryClassifier(TrilogyParser.PassRelativeEntryClassifierContext ctx);

	/**
	 * The arriving and departing relative train classifiers are separate from the entry
	 * classifiers above, so a visitor handling both kinds implements all of them even when they
	 * lead to the same result.
	 */
	public T visitArrivingRelativeTrainClassifier(TrilogyParser.ArrivingRelativeTrainClassifierContext ctx);

	public T visitDepartingRelativeTrainClassifier(TrilogyParser.DepartingRelativeTrainClassifierContext ctx);

	/**
	 * The EntryExpression callbacks include the And, Or, Not and Paren forms as well as leaf
	 * comparisons. A visitor that evaluates them must call visit on the operand contexts itself;
	 * in particular, short-circuiting And and Or is a choice the implementation makes, since the
	 * interface visits nothing on its own.
	 */
	public T visitRelativeEntryExpression(TrilogyParser.RelativeEntryExpressionContext ctx);

	public T visitListContainsEntryExpression(TrilogyParser.ListContainsEntryExpressionContext ctx);

	public T visitStringInEntryExpression(TrilogyParser.StringInEntryExpressionContext ctx);

	public T visitEntryBetweenMatchingEntriesExpression(TrilogyParser.EntryBetweenMatchingEntriesExpressionContext ctx);

	public T visitEntryBetweenStationsExpression(TrilogyParser.EntryBetweenStationsExpressionContext ctx);

	public T visitAndEntryExpression(TrilogyParser.AndEntryExpressionContext ctx);

	public T visitBooleanEntryExpression(TrilogyParser.BooleanEntryExpressionContext ctx);

	public T visitInboundTrainsetEntryExpression(TrilogyParser.InboundTrainsetEntryExpressionContext ctx);

	public T visitOutboundTrainsetEntryExpression(TrilogyParser.OutboundTrainsetEntryExpressionContext ctx);

	public T visitParenEntryExpression(TrilogyParser.ParenEntryExpressionContext ctx);

	public T visitDurationEntryExpression(TrilogyParser.DurationEntryExpressionContext ctx);

	public T visitStringEntryExpression(TrilogyParser.StringEntryExpressionContext ctx);

	public T visitRelativeTrainEntryExpression(TrilogyParser.RelativeTrainEntryExpressionContext ctx);

	public T visitLengthEntryExpression(TrilogyParser.LengthEntryExpressionContext ctx);

	public T visitRelativeTrainEntryWithinExpression(TrilogyParser.RelativeTrainEntryWithinExpressionContext ctx);

	public T visitIntegerEntryExpression(TrilogyParser.IntegerEntryExpressionContext ctx);

	public T visitOrEntryExpression(TrilogyParser.OrEntryExpressionContext ctx);

	public T visitStationEntryExpression(TrilogyParser.StationEntryExpressionContext ctx);

	public T visitTrainEntryExpression(TrilogyParser.TrainEntryExpressionContext ctx);

	public T visitNotEntryExpression(TrilogyParser.NotEntryExpressionContext ctx);

	public T visitTimeBetweenEntryExpression(TrilogyParser.TimeBetweenEntryExpressionContext ctx);

	/**
	 * VoidRelativeNthEntryExpression and VoidRelativeEntryExpression are distinct contexts from
	 * their non-Void relatives, so a visitor must not route them through the same method by
	 * assumption; each is dispatched to its own callback.
	 */
	public T visitVoidRelativeNthEntryExpression(TrilogyParser.VoidRelativeNthEntryExpressionContext ctx);

	public T visitRelativeTrainEntryComparisonExpression(TrilogyParser.RelativeTrainEntryComparisonExpressionContext ctx);

	public T visitRelativeTrainExpression(TrilogyParser.RelativeTrainExpressionContext ctx);

	public T visitTimeEntryExpression(TrilogyParser.TimeEntryExpressionContext ctx);

	public T visitRelativeTrainComparisonExpression(TrilogyParser.RelativeTrainComparisonExpressionContext ctx);

	public T visitVoidRelativeEntryExpression(TrilogyParser.VoidRelativeEntryExpressionContext ctx);

	public T visitRelativeSectionExpression(TrilogyParser.RelativeSectionExpressionContext ctx);

	/**
	 * The TrainsetExpression callbacks repeat the boolean structure (And, Or, Not, Paren) over
	 * trainset tests, plus capability-present and capability-missing contexts. A visitor that
	 * turns one of the pair into the negation of the other still has to override both methods.
	 */
	public T visitStringInTrainsetExpression(TrilogyParser.StringInTrainsetExpressionContext ctx);

	public T visitWeightTrainsetExpression(TrilogyParser.WeightTrainsetExpressionContext ctx);

	public T visitIntegerTrainsetExpression(TrilogyParser.IntegerTrainsetExpressionContext ctx);

	public T visitBooleanTrainsetExpression(TrilogyParser.BooleanTrainsetExpressionContext ctx);

	public T visitListContainsTrainsetExpression(TrilogyParser.ListContainsTrainsetExpressionContext ctx);

	public T visitStringTrainsetExpression(TrilogyParser.StringTrainsetExpressionContext ctx);

	public T visitOrTrainsetExpression(TrilogyParser.OrTrainsetExpressionContext ctx);

	public T visitParenTrainsetExpression(TrilogyParser.ParenTrainsetExpressionContext ctx);

	public T visitNotTrainsetExpression(TrilogyParser.NotTrainsetExpressionContext ctx);

	public T visitLengthTrainsetExpression(TrilogyParser.LengthTrainsetExpressionContext ctx);

	public T visitCapabilityMissingTrainsetExpression(TrilogyParser.CapabilityMissingTrainsetExpressionContext ctx);

	public T visitCapabilityPresentTrainsetExpression(TrilogyParser.CapabilityPresentTrainsetExpressionContext ctx);

	public T visitAndTrainsetExpression(TrilogyParser.AndTrainsetExpressionContext ctx);

	public T visitSpeedTrainsetExpression(TrilogyParser.SpeedTrainsetExpressionContext ctx);

	/**
	 * The StationExpression callbacks mix boolean structure with leaf tests. StringConstant is
	 * listed among them but is its own context type, so implementing the station methods does not
	 * cover it.
	 */
	public T visitNotStationExpression(TrilogyParser.NotStationExpressionContext ctx);

	public T visitStringInStationExpression(TrilogyParser.StringInStationExpressionContext ctx);

	public T visitOrStationExpression(TrilogyParser.OrStationExpressionContext ctx);

	public T visitParenStationExpression(TrilogyParser.ParenStationExpressionContext ctx);

	public T visitIntegerStationExpression(TrilogyParser.IntegerStationExpressionContext ctx);

	public T visitStringConstant(TrilogyParser.StringConstantContext ctx);

	public T visitListContainsStationExpression(TrilogyParser.ListContainsStationExpressionContext ctx);

	public T visitAndStationExpression(TrilogyParser.AndStationExpressionContext ctx);

	public T visitBooleanStationExpression(TrilogyParser.BooleanStationExpressionContext ctx);

	/**
	 * The TrainExpression callbacks, together with the ActualTrainCourseExpression contexts listed
	 * among them, make up the largest group. The CurrentTrainset capability present and missing
	 * contexts are separate from the trainset-level capability contexts above, and a visitor must
	 * implement both sets.
	 */
	public T visitStringTrainExpression(TrilogyParser.StringTrainExpressionContext ctx);

	public T visitNthEntryTrainExpression(TrilogyParser.NthEntryTrainExpressionContext ctx);

	public T visitOriginEntryTrainExpression(TrilogyParser.OriginEntryTrainExpressionContext ctx);

	public T visitBooleanTrainExpression(TrilogyParser.BooleanTrainExpressionContext ctx);

	public T visitSectionTrainExpression(TrilogyParser.SectionTrainExpressionContext ctx);

	public T visitCurrentTrainsetActualTrainCourseExpression(TrilogyParser.CurrentTrainsetActualTrainCourseExpressionContext ctx);

	public T visitOrTrainExpression(TrilogyParser.OrTrainExpressionContext ctx);

	public T visitIntegerTrainExpression(TrilogyParser.IntegerTrainExpressionContext ctx);

	public T visitRunningBetweenTrainExpression(TrilogyParser.RunningBetweenTrainExpressionContext ctx);

	public T visitTimeTrainExpression(TrilogyParser.TimeTrainExpressionContext ctx);

	public T visitListContainsTrainExpression(TrilogyParser.ListContainsTrainExpressionContext ctx);

	public T visitCurrentEntryActualTrainCourseExpression(TrilogyParser.CurrentEntryActualTrainCourseExpressionContext ctx);

	public T visitStringInTrainExpression(TrilogyParser.StringInTrainExpressionContext ctx);

	public T visitParenTrainExpression(TrilogyParser.ParenTrainExpressionContext ctx);

	public T visitTrainsetTrainExpression(TrilogyParser.TrainsetTrainExpressionContext ctx);

	public T visitEntryTrainExpression(TrilogyParser.EntryTrainExpressionContext ctx);

	public T visitCurrentTrainsetCapabilityPresentActualTrainCourseExpression(TrilogyParser.CurrentTrainsetCapabilityPresentActualTrainCourseExpressionContext ctx);

	public T visitDestinationEntryTrainExpression(TrilogyParser.DestinationEntryTrainExpressionContext ctx);

	public T visitCurrentEntryScopedActualTrainCourseExpression(TrilogyParser.CurrentEntryScopedActualTrainCourseExpressionContext ctx);

	public T visitCurrentTrainsetCapabilityMissingActualTrainCourseExpression(TrilogyParser.CurrentTrainsetCapabilityMissingActualTrainCourseExpressionContext ctx);

	public T visitEntriesTrainExpression(TrilogyParser.EntriesTrainExpressionContext ctx);

	public T visitAndTrainExpression(TrilogyParser.AndTrainExpressionContext ctx);

	public T visitRunningThroughTrainExpression(TrilogyParser.RunningThroughTrainExpressionContext ctx);

	public T visitDurationTrainExpression(TrilogyParser.DurationTrainExpressionContext ctx);

	public T visitStringStationExpression(TrilogyParser.StringStationExpressionContext ctx);

	public T visitTimeBetweenTrainExpression(TrilogyParser.TimeBetweenTrainExpressionContext ctx);

	public T visitNotTrainExpression(TrilogyParser.NotTrainExpressionContext ctx);

	/**
	 * The SectionExpression callbacks follow the same layout as the train expressions, with their
	 * own And, Or, Not and Paren contexts. Because the types differ, a helper written for train
	 * expressions cannot take these contexts without an adapter.
	 */
	public T visitStringInSectionExpression(TrilogyParser.StringInSectionExpressionContext ctx);

	public T visitTimeSectionExpression(TrilogyParser.TimeSectionExpressionContext ctx);

	public T visitTimeBetweenSectionExpression(TrilogyParser.TimeBetweenSectionExpressionContext ctx);

	public T visitTrainsetSectionExpression(TrilogyParser.TrainsetSectionExpressionContext ctx);

	public T visitParenSectionExpression(TrilogyParser.ParenSectionExpressionContext ctx);

	public T visitDurationSectionExpression(TrilogyParser.DurationSectionExpressionContext ctx);

	public T visitRunningBetweenSectionExpression(TrilogyParser.RunningBetweenSectionExpressionContext ctx);

	public T visitBooleanSectionExpression(TrilogyParser.BooleanSectionExpressionContext ctx);

	public T visitListContainsSectionExpression(TrilogyParser.ListContainsSectionExpressionContext ctx);

	public T visitAndSectionExpression(TrilogyParser.AndSectionExpressionContext ctx);

	public T visitRunningAtSectionExpression(TrilogyParser.RunningAtSectionExpressionContext ctx);

	public T visitStringSectionExpression(TrilogyParser.StringSectionExpressionContext ctx);

	public T visitOrSectionExpression(TrilogyParser.OrSectionExpressionContext ctx);

	public T visitNotSectionExpression(TrilogyParser.NotSectionExpressionContext ctx);

	public T visitIntegerSectionExpression(TrilogyParser.IntegerSectionExpressionContext ctx);

	/**
	 * The TrainValue callbacks take the contexts whose value a train expression compares. A
	 * visitor returning an extractor function as T produces one per method, so the extractor's
	 * input type stays consistent across the group.
	 */
	public T visitNthEntryTrainValue(TrilogyParser.NthEntryTrainValueContext ctx);

	public T visitTrainsetTrainValue(TrilogyParser.TrainsetTrainValueContext ctx);

	public T visitDurationTrainValue(TrilogyParser.DurationTrainValueContext ctx);

	public T visitStringTrainValue(TrilogyParser.StringTrainValueContext ctx);

	public T visitSectionTrainValue(TrilogyParser.SectionTrainValueContext ctx);

	public T visitCurrentTrainsetActualTrainCourseValue(TrilogyParser.CurrentTrainsetActualTrainCourseValueContext ctx);

	public T visitIntegerTrainValue(TrilogyParser.IntegerTrainValueContext ctx);

	public T visitDestinationEntryTrainValue(TrilogyParser.DestinationEntryTrainValueContext ctx);

	public T visitTimeTrainValue(TrilogyParser.TimeTrainValueContext ctx);

	public T visitBooleanTrainValue(TrilogyParser.BooleanTrainValueContext ctx);

	public T visitEntryTrainValue(TrilogyParser.EntryTrainValueContext ctx);

	public T visitOriginEntryTrainValue(TrilogyParser.OriginEntryTrainValueContext ctx);

	/**
	 * The SectionValue and StationValue callbacks complete the value groups. Each kind (integer,
	 * duration, string, boolean, trainset for sections; integer, string, boolean for stations) has
	 * its own context, so a missing override shows up as a compile error instead of a silent
	 * default.
	 */
	public T visitIntegerSectionValue(TrilogyParser.IntegerSectionValueContext ctx);

	public T visitDurationSectionValue(TrilogyParser.DurationSectionValueContext ctx);

	public T visitStringSectionValue(TrilogyParser.StringSectionValueContext ctx);

	public T visitBooleanSectionValue(TrilogyParser.BooleanSectionValueContext ctx);

	public T visitTrainsetSectionValue(TrilogyParser.TrainsetSectionValueContext ctx);

	public T visitIntegerStationValue(TrilogyParser.IntegerStationValueContext ctx);

	public T visitStringStationValue(TrilogyParser.StringStationValueContext ctx);

	public T visitBooleanStationValue(TrilogyParser.BooleanStationValueContext ctx);

	/**
	 * At and Between take contexts with no name suffix. A visitor that needs a range has to read
	 * both bounds from the Between context, which arrives as one parameter.
	 */
	public T visitAt(TrilogyParser.AtContext ctx);

	public T visitBetween(TrilogyParser.BetweenContext ctx);

	/**
	 * The numeric comparators (gt, ge, lt, le, eq, neq) are separate contexts. A visitor mapping
	 * them to outcomes of a three-way compare would, for compare(3, 5) = -1, make gt and ge false,
	 * lt, le and neq true, and eq false.
	 */
	public T visitGtComparator(TrilogyParser.GtComparatorContext ctx);

	public T visitGeComparator(TrilogyParser.GeComparatorContext ctx);

	public T visitLtComparator(TrilogyParser.LtComparatorContext ctx);

	public T visitLeComparator(TrilogyParser.LeComparatorContext ctx);

	public T visitEqComparator(TrilogyParser.EqComparatorContext ctx);

	public T visitNeqComparator(TrilogyParser.NeqComparatorContext ctx);

	/**
	 * The string comparators (equal, not equal, starts with, ends with) and the in and not-in
	 * operators are separate from the numeric comparators, so a visitor gives each its own
	 * override and cannot reuse the numeric ones.
	 */
	public T visitEqStringComparator(TrilogyParser.EqStringComparatorContext ctx);

	public T visitNeqStringComparator(TrilogyParser.NeqStringComparatorContext ctx);

	public T visitStartsWithStringComparator(TrilogyParser.StartsWithStringComparatorContext ctx);

	public T visitEndsWithStringComparator(TrilogyParser.EndsWithStringComparatorContext ctx);

	public T visitInOperator(TrilogyParser.InOperatorContext ctx);

	public T visitNotInOperator(TrilogyParser.NotInOperatorContext ctx);

	/**
	 * Each statistic has its own callback. PercentileStatistic and the percentage-below and
	 * percentage-above contexts are the ones a visitor most likely needs to read a parameter from;
	 * the others are plain selectors as far as this interface shows.
	 */
	public T visitMeanStatistic(TrilogyParser.MeanStatisticContext ctx);

	public T visitNonNegativeMeanStatistic(TrilogyParser.NonNegativeMeanStatisticContext ctx);

	public T visitMaxStatistic(TrilogyParser.MaxStatisticContext ctx);

	public T visitMinStatistic(TrilogyParser.MinStatisticContext ctx);

	public T visitGeometricMeanStatistic(TrilogyParser.GeometricMeanStatisticContext ctx);

	public T visitKurtosisStatistic(TrilogyParser.KurtosisStatisticContext ctx);

	public T visitSkewnessStatistic(TrilogyParser.SkewnessStatisticContext ctx);

	public T visitNStatistic(TrilogyParser.NStatisticContext ctx);

	public T visitPercentileStatistic(TrilogyParser.PercentileStatisticContext ctx);

	public T visitPopulationVarianceStatistic(TrilogyParser.PopulationVarianceStatisticContext ctx);

	public T visitSumStatistic(TrilogyParser.SumStatisticContext ctx);

	public T visitSumSqStatistic(TrilogyParser.SumSqStatisticContext ctx);

	public T visitVarianceStatistic(TrilogyParser.VarianceStatisticContext ctx);

	public T visitStandardDeviationStatistic(TrilogyParser.StandardDeviationStatisticContext ctx);

	public T visitPercentageBelowStatistic(TrilogyParser.PercentageBelowStatisticContext ctx);

	public T visitPercentageAboveStatistic(TrilogyParser.PercentageAboveStatisticContext ctx);

	/**
	 * The constant callbacks cover integer, duration, time, length, weight and speed contexts. A
	 * visitor folding constants into one numeric type returns that type as T; for a duration
	 * constant read as 2 minutes, that would be 120 if seconds are the chosen unit.
	 */
	public T visitIntegerConstant(TrilogyParser.IntegerConstantContext ctx);

	public T visitDurationConstant(TrilogyParser.DurationConstantContext ctx);

	public T visitTimeConstant(TrilogyParser.TimeConstantContext ctx);

	public T visitLengthConstant(TrilogyParser.LengthConstantContext ctx);

	public T visitWeightConstant(TrilogyParser.WeightConstantContext ctx);

	/**
	 * The interface ends with no default methods, so implementations written against it must
	 * supply every callback above, together with the four methods inherited from ParseTreeVisitor.
	 */
	public T visitSpeedConstant(TrilogyParser.SpeedConstantContext ctx);

}
