/*
 * The simulator's expression language: filters, evaluators, sorters and statistics over trains,
 * train courses, path entries, sections, stations and trainsets, and the stochastic distribution
 * specifications. The parser and the visitors are generated at build time (antlr4-maven-plugin).
 *
 * Keywords are case-insensitive. Names (stations, train numbers, categories...) are written plain
 * when they look like identifiers (letters, digits, '_', and '#', '-', '+', '@', '.' inside), else
 * quoted with " or '. A value and its unit are separated by blanks: 5 min, 400 m, 120 km/h.
 *
 * Examples:
 *   CATEGORY = IC AND NOT EMPTY
 *   IC512, IC514
 *   ROMA ::: DEPARTURE BETWEEN 08:00:00 AND 09:00:00
 *   RUNNING BETWEEN ROMA AND FIRENZE
 *   NEXT STOP ::: STATION = FIRENZE
 *   ARRIVAL ROUNDED TO MINUTES FORMAT "HH:mm" WHEN CATEGORY = IC; 0
 *   TRAIN DESC, (DESTINATION, ORIGIN)
 *   MEAN OF CURRENT DELAY IN MINUTES WHERE CATEGORY IN (IC, RE)
 *   LOGNORMAL(60, 400, 10)
 */
grammar Trilogy;

options { caseInsensitive = true; }

// ---------------------------------------------------------------------------------------------
// Entry rules
// ---------------------------------------------------------------------------------------------

macroTrainPredicate
    : trainExpression EOF                                               # TrainPredicateExpression
    | listValue EOF                                                     # TrainNumberListExpression
    ;

macroTrainPathEntryPredicate
    : entryExpression EOF                                               # EntryPredicateExpression
    | listValue EOF                                                     # StationNameListExpression
    ;

trainsetPredicate
    : trainsetExpression EOF                                            # TrainsetPredicateExpression
    | listValue EOF                                                     # TrainsetNameListExpression
    ;

macroStationPredicate
    : stationExpression EOF
    ;

// Clauses are tried in order: the first giving a value wins.
macroTrainEvaluator
    : conditionalTrainEvaluator (';' conditionalTrainEvaluator)* ';'? EOF
    ;

macroTrainPathEntryEvaluator
    : conditionalEntryEvaluator (';' conditionalEntryEvaluator)* ';'? EOF
    ;

// Sort keys in order; later keys break ties.
macroTrainSorter
    : macroTrainComparator (',' macroTrainComparator)* EOF
    ;

macroTrainStatisticsEvaluator
    : op=statistic OF value=trainEvaluator (IN converter=timeUnit)? (WHERE filter=trainExpression)? EOF
                                                                        # MacroTrainStatisticsEvaluatorExpression
    ;

macroTrainPathEntryStatisticsEvaluator
    : op=statistic OF value=entryEvaluator (IN converter=timeUnit)? (WHERE filter=entryExpression)? EOF
                                                                        # EntryStatisticsEvaluatorExpression
    ;

stochasticDistributionSamplerSpecification
    : value=timeValue EOF                                               # SingleValueStochasticDistributionSamplerSpecification
    | distributionSpecification EOF                                     # DistributionStochasticDistributionSamplerSpecification
    | value=stringValue EOF                                             # NamedStochasticDistributionSamplerSpecification
    ;

deterministicTimeSpecification
    : value=timeValue EOF                                               # SingleValueDeterministicTimeSpecification
    ;

// ---------------------------------------------------------------------------------------------
// Evaluator clauses and sort keys
// ---------------------------------------------------------------------------------------------

conditionalTrainEvaluator
    : trainEvaluator                                                    # TrainEvaluatorExpression
    | trainEvaluator WHEN trainExpression                               # ConditionalTrainEvaluatorExpression
    | constant                                                          # TrainEvaluatorConstantExpression
    | constant WHEN trainExpression                                     # ConditionalTrainEvaluatorConstantExpression
    ;

conditionalEntryEvaluator
    : entryEvaluator                                                    # EntryEvaluatorExpression
    | entryEvaluator WHEN entryExpression                               # ConditionalEntryEvaluatorExpression
    | constant                                                          # EntryEvaluatorConstantExpression
    | constant WHEN entryExpression                                     # ConditionalEntryEvaluatorConstantExpression
    ;

macroTrainComparator
    : trainEvaluator (ASC | DESC)?                                      # TrainComparatorExpression
    // The first value that is not null among the evaluators.
    | '(' trainEvaluator (',' trainEvaluator)+ ')' (ASC | DESC)?        # FallbackTrainComparatorExpression
    ;

// ---------------------------------------------------------------------------------------------
// Train predicates
// ---------------------------------------------------------------------------------------------

trainExpression
    : '(' trainExpression ')'                                           # ParenTrainExpression
    | left=integerTrainAttribute op=comparator integerValue             # IntegerTrainExpression
    | left=durationTrainAttribute op=comparator durationValue           # DurationTrainExpression
    | left=timeTrainAttribute op=comparator right=timeValue             # TimeTrainExpression
    | left=timeTrainAttribute BETWEEN right1=timeValue AND right2=timeValue
                                                                        # TimeBetweenTrainExpression
    | left=stringTrainAttribute op=stringComparator right=stringValue   # StringTrainExpression
    | left=stringTrainAttribute collectionOperator right=listValue      # StringInTrainExpression
    | left=stringValue IN right=listTrainAttribute                      # ListContainsTrainExpression
    | booleanTrainAttribute                                             # BooleanTrainExpression
    // Some section between the two stations matches.
    | BETWEEN from=stringValue AND to=stringValue ':::' left=sectionExpression
                                                                        # SectionTrainExpression
    | RUNNING BETWEEN from=stringValue AND to=stringValue               # RunningBetweenTrainExpression
    | RUNNING THROUGH scope=stringValue                                 # RunningThroughTrainExpression
    // The first entry at the station matches.
    | scope=stringValue ':::' left=entryExpression                      # EntryTrainExpression
    // The index-th entry (from 1) at the station matches.
    | scope=stringValue '[' index=integerValue ']' ':::' left=entryExpression
                                                                        # NthEntryTrainExpression
    // The first entry at the first station matches, and so does the next entry at the second one.
    | firstScope=stringValue ':::' first=entryExpression '|' secondScope=stringValue ':::' second=entryExpression
                                                                        # EntriesTrainExpression
    | ORIGIN ':::' left=entryExpression                                 # OriginEntryTrainExpression
    | DESTINATION ':::' left=entryExpression                            # DestinationEntryTrainExpression
    | ROLLINGSTOCK trainsetExpression                                   # TrainsetTrainExpression
    // Actual train courses (simulation)
    | CURRENT ROLLINGSTOCK HAS capability=stringValue                   # CurrentTrainsetCapabilityPresentActualTrainCourseExpression
    | CURRENT ROLLINGSTOCK HAS NOT capability=stringValue               # CurrentTrainsetCapabilityMissingActualTrainCourseExpression
    | CURRENT ROLLINGSTOCK trainsetExpression                           # CurrentTrainsetActualTrainCourseExpression
    | direction=currentEntryDirection classifier=relativeEntryClassifier ':::' entryExpression
                                                                        # CurrentEntryActualTrainCourseExpression
    | direction=currentEntryDirection classifier=relativeEntryClassifier AT scope=stringValue ':::' entryExpression
                                                                        # CurrentEntryScopedActualTrainCourseExpression
    | (NOT | '!') trainExpression                                       # NotTrainExpression
    | left=trainExpression (AND | '&&') right=trainExpression           # AndTrainExpression
    | left=trainExpression (OR | '||') right=trainExpression            # OrTrainExpression
    ;

integerTrainAttribute
    : DAY INDEX                                                         # DayIndexTrainCourseAttribute
    | COURSE INDEX                                                      # CourseIndexTrainCourseAttribute
    | RUN INDEX                                                         # RunIndexTrainCourseAttribute
    ;

durationTrainAttribute
    : RUNTIME                                                           # RunningTimeTrainAttribute
    | CURRENT DELAY                                                     # CurrentDelayActualTrainCourseAttribute
    | DELAY AT DESTINATION                                              # DelayAtDestinationActualTrainCourseAttribute
    | DELAY AT ORIGIN                                                   # DelayAtOriginActualTrainCourseAttribute
    | MAX DELAY                                                         # MaxDelayActualTrainCourseAttribute
    | MIN DELAY                                                         # MinDelayActualTrainCourseAttribute
    ;

timeTrainAttribute
    : ARRIVAL                                                           # ArrivalTimeTrainAttribute
    | DEPARTURE                                                         # DepartureTimeTrainAttribute
    | ACTUAL ARRIVAL                                                    # ActualArrivalTimeTrainAttribute
    | ACTUAL DEPARTURE                                                  # ActualDepartureTimeTrainAttribute
    ;

stringTrainAttribute
    : TRAIN                                                             # TrainNumberAttribute
    | CATEGORY                                                          # TrainCategoryAttribute
    | COLLECTION                                                        # TrainCollectionAttribute
    | OPERATOR                                                          # TrainOperatorAttribute
    | CLASS                                                             # ServiceClassAttribute
    | ORIGIN                                                            # OriginAttribute
    | DESTINATION                                                       # DestinationAttribute
    | BUNDLE                                                            # BundleFolderAndNameAttribute
    | BUNDLE NAME                                                       # BundleNameAttribute
    | BUNDLE FOLDER                                                     # BundleFolderAttribute
    | GROUP                                                             # TrainGroupAttribute
    | SERVICE                                                           # TrainServiceCodeAttribute
    | DATE                                                              # DateTrainCourseAttribute
    | RUN KEY                                                           # RunKeyTrainCourseAttribute
    ;

booleanTrainAttribute
    : PASSENGER                                                         # PassengerTrainAttribute
    | FREIGHT                                                           # FreightTrainAttribute
    | EMPTY                                                             # EmptyTrainAttribute
    | REVENUE                                                           # RevenueTrainAttribute
    | ARRIVED                                                           # ArrivedActualTrainCourseAttribute
    | DEPARTED                                                          # DepartedActualTrainCourseAttribute
    ;

listTrainAttribute
    : DIAGRAM                                                           # DiagramTrainAttribute
    | TRAINSETS                                                         # TrainsetsTrainAttribute
    | SERVICE CODES                                                     # ServiceCodesTrainAttribute
    | OPERATING PERIOD                                                  # OperatingPeriodTrainScheduleAttribute
    ;

// ---------------------------------------------------------------------------------------------
// Section predicates (the part of a train path between two entries)
// ---------------------------------------------------------------------------------------------

sectionExpression
    : '(' sectionExpression ')'                                         # ParenSectionExpression
    | left=integerSectionAttribute op=comparator integerValue           # IntegerSectionExpression
    | left=durationSectionAttribute op=comparator right=durationValue   # DurationSectionExpression
    | left=timeSectionAttribute op=comparator right=timeValue           # TimeSectionExpression
    | left=timeSectionAttribute BETWEEN right1=timeValue AND right2=timeValue
                                                                        # TimeBetweenSectionExpression
    // The train runs in the section at that time, or at some time of the interval.
    | INSIDE AT right=timeValue                                         # RunningAtSectionExpression
    | INSIDE BETWEEN right1=timeValue AND right2=timeValue              # RunningBetweenSectionExpression
    | left=stringSectionAttribute op=stringComparator right=stringValue # StringSectionExpression
    | left=stringSectionAttribute collectionOperator right=listValue    # StringInSectionExpression
    | left=stringValue IN right=listSectionAttribute                    # ListContainsSectionExpression
    | booleanSectionAttribute                                           # BooleanSectionExpression
    | ROLLINGSTOCK trainsetExpression                                   # TrainsetSectionExpression
    | (NOT | '!') sectionExpression                                     # NotSectionExpression
    | left=sectionExpression (AND | '&&') right=sectionExpression       # AndSectionExpression
    | left=sectionExpression (OR | '||') right=sectionExpression        # OrSectionExpression
    ;

// Any section attribute counted in seconds.
integerSectionAttribute
    : durationSectionAttribute
    | timeSectionAttribute
    ;

durationSectionAttribute
    : RUNTIME                                                           # RunningTimeSectionAttribute
    | ACTUAL RUNTIME                                                    # ActualRunningTimeActualTrainCourseAttribute
    | RUNTIME DELAY                                                     # RunningTimeDelayActualTrainCourseAttribute
    ;

timeSectionAttribute
    : ENTRY                                                             # EntryTimeSectionAttribute
    | EXIT                                                              # ExitTimeSectionAttribute
    ;

stringSectionAttribute
    : LINE                                                              # LineSectionAttribute
    | ROLLINGSTOCK                                                      # TrainsetSectionAttribute
    | SERVICE CODE                                                      # ServiceCodeSectionAttribute
    ;

listSectionAttribute
    : LINES                                                             # LinesSectionAttribute
    | SERVICE CODES                                                     # ServiceCodesSectionAttribute
    ;

booleanSectionAttribute
    : NO STOP                                                           # NoStopSectionAttribute
    | CALLING                                                           # CallingSectionAttribute
    | STOPPING                                                          # StoppingSectionAttribute
    ;

// ---------------------------------------------------------------------------------------------
// Path entry predicates
// ---------------------------------------------------------------------------------------------

entryExpression
    : '(' entryExpression ')'                                           # ParenEntryExpression
    | left=integerEntryAttribute op=comparator right=integerValue       # IntegerEntryExpression
    | left=durationEntryAttribute op=comparator right=durationValue     # DurationEntryExpression
    | left=timeEntryAttribute op=comparator right=timeValue             # TimeEntryExpression
    | left=timeEntryAttribute BETWEEN right1=timeValue AND right2=timeValue
                                                                        # TimeBetweenEntryExpression
    | left=lengthEntryAttribute op=comparator right=lengthValue         # LengthEntryExpression
    | left=stringEntryAttribute op=stringComparator right=stringValue   # StringEntryExpression
    | left=stringEntryAttribute collectionOperator right=listValue      # StringInEntryExpression
    | left=stringValue IN right=listEntryAttribute                      # ListContainsEntryExpression
    | booleanEntryAttribute                                             # BooleanEntryExpression
    | TRAIN ':::' trainExpression                                       # TrainEntryExpression
    | STATION ':::' stationExpression                                   # StationEntryExpression
    | OUTBOUND ROLLINGSTOCK trainsetExpression                          # OutboundTrainsetEntryExpression
    | INBOUND ROLLINGSTOCK trainsetExpression                           # InboundTrainsetEntryExpression
    // The nearest entry in the direction that the classifier accepts matches.
    | direction=relativeEntryDirection classifier=relativeEntryClassifier ':::' left=entryExpression
                                                                        # RelativeEntryExpression
    // The section from the entry to the nearest classified entry in the direction matches.
    | direction=relativeEntryDirection classifier=relativeEntryClassifier SECTION ':::' left=sectionExpression
                                                                        # RelativeSectionExpression
    // The entry is the nearest classified one in the direction from the (index-th) entry at the station.
    | direction=relativeEntryDirection classifier=relativeEntryClassifier FROM scope=stringValue
                                                                        # VoidRelativeEntryExpression
    | direction=relativeEntryDirection classifier=relativeEntryClassifier FROM scope=stringValue '[' index=integerValue ']'
                                                                        # VoidRelativeNthEntryExpression
    // Other trains at the same place: the nearest one before or after this entry.
    | direction=relativeEntryDirection classifier=relativeTrainClassifier TRAIN ENTRY ':::' left=entryExpression
                                                                        # RelativeTrainEntryExpression
    | direction=relativeEntryDirection classifier=relativeTrainClassifier TRAIN ':::' left=trainExpression
                                                                        # RelativeTrainExpression
    | direction=relativeEntryDirection classifier=relativeTrainClassifier TRAIN WITHIN right=durationValue
                                                                        # RelativeTrainEntryWithinExpression
    | left=entryEvaluator op=comparator direction=relativeEntryDirection classifier=relativeTrainClassifier TRAIN ENTRY ':::' right=entryEvaluator
                                                                        # RelativeTrainEntryComparisonExpression
    | left=entryEvaluator op=comparator direction=relativeEntryDirection classifier=relativeTrainClassifier TRAIN ':::' right=trainEvaluator
                                                                        # RelativeTrainComparisonExpression
    // The entry lies between an entry matching the first expression and one matching the second;
    // EXCLUDED skips the entry itself on that side.
    | BETWEEN from=entryExpression fromExcluded=EXCLUDED? AND to=entryExpression toExcluded=EXCLUDED?
                                                                        # EntryBetweenMatchingEntriesExpression
    | BETWEEN STATIONS from=stringValue fromExcluded=EXCLUDED? AND to=stringValue toExcluded=EXCLUDED?
                                                                        # EntryBetweenStationsExpression
    | (NOT | '!') entryExpression                                       # NotEntryExpression
    | left=entryExpression (AND | '&&') right=entryExpression           # AndEntryExpression
    | left=entryExpression (OR | '||') right=entryExpression            # OrEntryExpression
    ;

// Any entry attribute counted in seconds.
integerEntryAttribute
    : durationEntryAttribute
    | timeEntryAttribute
    ;

durationEntryAttribute
    : STOP                                                              # StopTimeAttribute
    | DELAY                                                             # DelayActualEntryAttribute
    | LAST KNOWN DELAY                                                  # LastKnownDelayActualEntryAttribute
    | ARRIVAL DELAY                                                     # ArrivalDelayActualEntryAttribute
    | DEPARTURE DELAY                                                   # DepartureDelayActualEntryAttribute
    | PUBLISHED ARRIVAL DELAY                                           # PublishedArrivalDelayActualEntryAttribute
    | PUBLISHED DEPARTURE DELAY                                         # PublishedDepartureDelayActualEntryAttribute
    | ESTIMATED ARRIVAL DELAY                                           # EstimatedArrivalDelayActualEntryAttribute
    | ESTIMATED DEPARTURE DELAY                                         # EstimatedDepartureDelayActualEntryAttribute
    | ARRIVAL HEADWAY                                                   # ArrivalHeadwayActualEntryAttribute
    | DEPARTURE HEADWAY                                                 # DepartureHeadwayActualEntryAttribute
    | STOP DELAY                                                        # StopDelayActualEntryAttribute
    | PRIMARY DELAY                                                     # PrimaryDelayActualEntryAttribute
    | SECONDARY DELAY                                                   # SecondaryDelayActualEntryAttribute
    ;

timeEntryAttribute
    : ARRIVAL                                                           # ArrivalTimeEntryAttribute
    | DEPARTURE                                                         # DepartureTimeEntryAttribute
    | ACTUAL ARRIVAL                                                    # ActualArrivalTimeEntryAttribute
    | ACTUAL DEPARTURE                                                  # ActualDepartureTimeEntryAttribute
    ;

// Distance of the entry along the path (no visitor evaluates it yet: unknown).
lengthEntryAttribute
    : DISTANCE
    ;

stringEntryAttribute
    : STATION                                                           # StationEntryAttribute
    | STATION INDEX                                                     # StationWithIndexEntryAttribute
    | TRACK                                                             # TrackEntryAttribute
    | TYPE                                                              # TypeEntryAttribute
    | INBOUND LINE                                                      # InboundLineEntryAttribute
    | INBOUND LINE TRACK                                                # InboundLineTrackEntryAttribute
    | OUTBOUND LINE                                                     # OutboundLineEntryAttribute
    | OUTBOUND LINE TRACK                                               # OutboundLineTrackEntryAttribute
    | SERVICE                                                           # ServiceCodeEntryAttribute
    | INBOUND SERVICE                                                   # InboundServiceCodeEntryAttribute
    | OUTBOUND SERVICE                                                  # OutboundServiceCodeEntryAttribute
    ;

// Trains connecting at the entry (no visitor evaluates it yet: unknown).
listEntryAttribute
    : CONNECTIONS
    ;

booleanEntryAttribute
    : CALLING                                                           # CallingEntryAttribute
    | STOPPING                                                          # StoppingEntryAttribute
    | ARRIVING                                                          # ArrivingEntryAttribute
    | DEPARTING                                                         # DepartingEntryAttribute
    | PASSING                                                           # PassingEntryAttribute
    | FIRST                                                             # OriginEntryAttribute
    | LAST                                                              # DestinationEntryAttribute
    | INTERPOLATED                                                      # InterpolatedEntryAttribute
    | PEAK                                                              # PeakHourEntryAttribute
    | TURNBACK                                                          # TurnbackEntryAttribute
    | ROLLINGSTOCK CHANGE                                               # TrainsetChangeEntryAttribute
    | CONNECTION                                                        # ConnectionEntryAttribute
    | ARRIVED                                                           # ArrivedActualEntryAttribute
    | DEPARTED                                                          # DepartedActualEntryAttribute
    | STOPPED                                                           # StoppedActualEntryAttribute
    | DELAYED                                                           # DelayedActualEntryAttribute
    | EARLY                                                             # EarlyActualEntryAttribute
    | SKIPPED                                                           # SkippedActualEntryAttribute
    ;

relativeEntryDirection
    : PREVIOUS                                                          # PreviousRelativeEntryDirection
    | NEXT                                                              # NextRelativeEntryDirection
    ;

// Seen from where an actual train course is now.
currentEntryDirection
    : PAST                                                              # PastRelativeEntryDirection
    | UPCOMING                                                          # UpcomingRelativeEntryDirection
    ;

relativeEntryClassifier
    : ENTRY                                                             # AnyRelativeEntryClassifier
    | STOP                                                              # StopRelativeEntryClassifier
    | STATION STOP                                                      # StationStopRelativeEntryClassifier
    | STATION TRACK                                                     # StationTrackRelativeEntryClassifier
    | DEPARTURE                                                         # DepartureRelativeEntryClassifier
    | ARRIVAL                                                           # ArrivalRelativeEntryClassifier
    | PASS                                                              # PassRelativeEntryClassifier
    ;

relativeTrainClassifier
    : ARRIVING                                                          # ArrivingRelativeTrainClassifier
    | DEPARTING                                                         # DepartingRelativeTrainClassifier
    ;

// ---------------------------------------------------------------------------------------------
// Station predicates
// ---------------------------------------------------------------------------------------------

stationExpression
    : '(' stationExpression ')'                                         # ParenStationExpression
    | left=integerStationAttribute op=comparator integerValue           # IntegerStationExpression
    | left=stringStationAttribute op=stringComparator right=stringValue # StringStationExpression
    | left=stringStationAttribute collectionOperator right=listValue    # StringInStationExpression
    | left=stringValue IN right=listStationAttribute                    # ListContainsStationExpression
    | booleanStationAttribute                                           # BooleanStationExpression
    | (NOT | '!') stationExpression                                     # NotStationExpression
    | left=stationExpression (AND | '&&') right=stationExpression       # AndStationExpression
    | left=stationExpression (OR | '||') right=stationExpression        # OrStationExpression
    ;

// Number of station tracks (no visitor evaluates it yet: unknown).
integerStationAttribute
    : TRACKS
    ;

stringStationAttribute
    : TYPE                                                              # TypeStationAttribute
    | LOAD FACTOR                                                       # LoadFactorStationAttribute
    | GROUP                                                             # GroupStationAttribute
    | NAME                                                              # NameStationAttribute
    | CODE                                                              # CodeStationAttribute
    ;

// Lines through the station (no visitor evaluates it yet: unknown).
listStationAttribute
    : LINES
    ;

// Terminal station (no visitor evaluates it yet: unknown).
booleanStationAttribute
    : TERMINAL
    ;

// ---------------------------------------------------------------------------------------------
// Trainset predicates
// ---------------------------------------------------------------------------------------------

trainsetExpression
    : '(' trainsetExpression ')'                                        # ParenTrainsetExpression
    | left=integerTrainsetAttribute op=comparator integerValue          # IntegerTrainsetExpression
    | left=lengthTrainsetAttribute op=comparator right=lengthValue      # LengthTrainsetExpression
    | left=speedTrainsetAttribute op=comparator right=speedValue        # SpeedTrainsetExpression
    | left=weightTrainsetAttribute op=comparator right=weightValue      # WeightTrainsetExpression
    | left=stringTrainsetAttribute op=stringComparator right=stringValue
                                                                        # StringTrainsetExpression
    | left=stringTrainsetAttribute collectionOperator right=listValue   # StringInTrainsetExpression
    | left=stringValue IN right=listTrainsetAttribute                   # ListContainsTrainsetExpression
    | HAS capability=stringValue                                        # CapabilityPresentTrainsetExpression
    | HAS NOT capability=stringValue                                    # CapabilityMissingTrainsetExpression
    | booleanTrainsetAttribute                                          # BooleanTrainsetExpression
    | (NOT | '!') trainsetExpression                                    # NotTrainsetExpression
    | left=trainsetExpression (AND | '&&') right=trainsetExpression     # AndTrainsetExpression
    | left=trainsetExpression (OR | '||') right=trainsetExpression      # OrTrainsetExpression
    ;

integerTrainsetAttribute
    : PARTS                                                             # PartsTrainsetAttribute
    | BWP                                                               # BwpTrainsetAttribute
    ;

lengthTrainsetAttribute
    : LENGTH                                                            # TrainsetLengthAttribute
    ;

speedTrainsetAttribute
    : MAX SPEED                                                         # MaxSpeedTrainsetAttribute
    ;

weightTrainsetAttribute
    : WEIGHT                                                            # TrainsetWeightAttribute
    | GROSS WEIGHT                                                      # TrainsetGrossWeightAttribute
    | NET WEIGHT                                                        # TrainsetNetWeightAttribute
    | TARE WEIGHT                                                       # TrainsetTareWeightAttribute
    ;

stringTrainsetAttribute
    : NAME                                                              # NameTrainsetAttribute
    | SPEED TYPE                                                        # SpeedTypeTrainsetAttribute
    ;

listTrainsetAttribute
    : ENGINES                                                           # EnginesTrainsetAttribute
    | CAPABILITIES                                                      # CapabilitiesTrainsetAttributes
    ;

// Electric traction (no visitor evaluates it yet: unknown).
booleanTrainsetAttribute
    : ELECTRIC
    ;

// ---------------------------------------------------------------------------------------------
// Evaluators (values of trains, entries, sections, stations and trainsets)
// ---------------------------------------------------------------------------------------------

trainEvaluator
    : left=integerTrainAttribute                                        # IntegerTrainValue
    | left=durationTrainAttribute                                       # DurationTrainValue
    | left=timeTrainAttribute (ROUNDED TO? converter=timeRounding)? (FORMAT formatter=stringValue)?
                                                                        # TimeTrainValue
    | left=stringTrainAttribute                                         # StringTrainValue
    | left=booleanTrainAttribute                                        # BooleanTrainValue
    | scope=stringValue ':::' left=entryEvaluator                       # EntryTrainValue
    | scope=stringValue '[' index=integerValue ']' ':::' left=entryEvaluator
                                                                        # NthEntryTrainValue
    | ORIGIN ':::' left=entryEvaluator                                  # OriginEntryTrainValue
    | DESTINATION ':::' left=entryEvaluator                             # DestinationEntryTrainValue
    | BETWEEN from=stringValue AND to=stringValue ':::' left=sectionEvaluator
                                                                        # SectionTrainValue
    | ROLLINGSTOCK ':::' expr=trainsetEvaluator                         # TrainsetTrainValue
    | CURRENT ROLLINGSTOCK ':::' expr=trainsetEvaluator                 # CurrentTrainsetActualTrainCourseValue
    ;

entryEvaluator
    : left=integerEntryAttribute                                        # IntegerEntryValue
    | left=durationEntryAttribute                                       # DurationEntryValue
    | left=timeEntryAttribute (ROUNDED TO? converter=timeRounding)? (FORMAT formatter=stringValue)?
                                                                        # TimeEntryValue
    | left=lengthEntryAttribute                                         # LengthEntryValue
    | left=stringEntryAttribute                                         # StringEntryValue
    | left=booleanEntryAttribute                                        # BooleanEntryValue
    | direction=relativeEntryDirection classifier=relativeEntryClassifier ':::' left=entryEvaluator
                                                                        # RelativeEntryValue
    | direction=relativeEntryDirection classifier=relativeEntryClassifier SECTION ':::' left=sectionEvaluator
                                                                        # RelativeSectionValue
    | STATION ':::' left=stationEvaluator                               # StationEntryValue
    | OUTBOUND ROLLINGSTOCK ':::' expr=trainsetEvaluator                # OutboundTrainsetEntryValue
    | INBOUND ROLLINGSTOCK ':::' expr=trainsetEvaluator                 # InboundTrainsetEntryValue
    ;

sectionEvaluator
    : left=integerSectionAttribute                                      # IntegerSectionValue
    | left=durationSectionAttribute                                     # DurationSectionValue
    | left=stringSectionAttribute                                       # StringSectionValue
    | left=booleanSectionAttribute                                      # BooleanSectionValue
    | ROLLINGSTOCK ':::' expr=trainsetEvaluator                         # TrainsetSectionValue
    ;

stationEvaluator
    : left=integerStationAttribute                                      # IntegerStationValue
    | left=stringStationAttribute                                       # StringStationValue
    | left=booleanStationAttribute                                      # BooleanStationValue
    ;

trainsetEvaluator
    : left=integerTrainsetAttribute                                     # IntegerTrainsetValue
    | left=lengthTrainsetAttribute                                      # LengthTrainsetValue
    | left=speedTrainsetAttribute                                       # SpeedTrainsetValue
    | left=weightTrainsetAttribute                                      # WeightTrainsetValue
    | left=stringTrainsetAttribute                                      # StringTrainsetValue
    | left=booleanTrainsetAttribute                                     # BooleanTrainsetValue
    ;

// ---------------------------------------------------------------------------------------------
// Statistics and distributions
// ---------------------------------------------------------------------------------------------

statistic
    : MEAN                                                              # MeanStatistic
    | NON NEGATIVE MEAN                                                 # NonNegativeMeanStatistic
    | MAX                                                               # MaxStatistic
    | MIN                                                               # MinStatistic
    | GEOMETRIC MEAN                                                    # GeometricMeanStatistic
    | KURTOSIS                                                          # KurtosisStatistic
    | SKEWNESS                                                          # SkewnessStatistic
    | COUNT                                                             # NStatistic
    | PERCENTILE '(' percentile=constant ')'                            # PercentileStatistic
    | POPULATION VARIANCE                                               # PopulationVarianceStatistic
    | SUM                                                               # SumStatistic
    | SUM OF SQUARES                                                    # SumSqStatistic
    | VARIANCE                                                          # VarianceStatistic
    | STANDARD DEVIATION                                                # StandardDeviationStatistic
    | PERCENTAGE BELOW threshold=constant                               # PercentageBelowStatistic
    | PERCENTAGE ABOVE threshold=constant                               # PercentageAboveStatistic
    ;

distributionSpecification
    : NORMAL '(' MEAN? mean=measure["s", null] ',' VARIANCE? variance=measure["s", null] (',' TRANSLATION? translation=measure["s", null])? ')'
                                                                        # NormalFromMeanAndVarianceDistributionSpecification
    | LOGNORMAL '(' MEAN? mean=measure["s", null] ',' VARIANCE? variance=measure["s", null] (',' TRANSLATION? translation=measure["s", null])? ')'
                                                                        # LogNormalFromMeanAndVarianceDistributionSpecification
    | LOGNORMAL '(' SCALE scale=measure["s", null] ',' SHAPE shape=measure["s", null] (',' TRANSLATION? translation=measure["s", null])? ')'
                                                                        # LogNormalFromScaleAndShapeDistributionSpecification
    | UNIFORM '(' min=measure["s", null] ',' max=measure["s", null] ')'                       # UniformDistributionSpecification
    ;

// ---------------------------------------------------------------------------------------------
// Operators
// ---------------------------------------------------------------------------------------------

comparator
    : '>'                                                               # GtComparator
    | '>='                                                              # GeComparator
    | '<'                                                               # LtComparator
    | '<='                                                              # LeComparator
    | ('=' | '==')                                                      # EqComparator
    | ('!=' | '<>')                                                     # NeqComparator
    ;

// Equality ignores case; STARTS WITH and ENDS WITH do not.
stringComparator
    : ('=' | '==')                                                      # EqStringComparator
    | ('!=' | '<>')                                                     # NeqStringComparator
    | STARTS WITH                                                       # StartsWithStringComparator
    | ENDS WITH                                                         # EndsWithStringComparator
    ;

collectionOperator
    : IN                                                                # InOperator
    | NOT IN                                                            # NotInOperator
    ;

timeUnit
    : SECONDS                                                           # SecondTimeUnit
    | MINUTES                                                           # MinuteTimeUnit
    | HOURS                                                             # HourTimeUnit
    ;

timeRounding
    : SECONDS                                                           # SecondTimeRounding
    | MINUTES                                                           # MinuteTimeRounding
    | HOURS                                                             # HourTimeRounding
    ;

// ---------------------------------------------------------------------------------------------
// Values
// ---------------------------------------------------------------------------------------------

constant
    : integerValue                                                      # IntegerConstant
    | durationValue                                                     # DurationConstant
    | timeValue                                                         # TimeConstant
    | {_input.LA(2) != WEIGHT_UNIT && _input.LA(2) != SPEED_UNIT}? lengthValue
                                                                        # LengthConstant
    | {_input.LA(2) == WEIGHT_UNIT}? weightValue                        # WeightConstant
    | {_input.LA(2) == SPEED_UNIT}? speedValue                          # SpeedConstant
    | stringValue                                                       # StringConstant
    ;

integerValue
    : INT
    ;

// A duration in seconds; minutes and seconds take the sign of the leading field.
durationValue
    : hh=INT ':' mm=INT ':' ss=INT                                      # DurationHHMMSS
    | mm=INT ':' ss=INT                                                 # DurationMMSS
    | ss=INT SECONDS                                                    # DurationSS
    | mm=INT (MINUTES | MIN)                                                   # DurationMM
    | hh=INT HOURS                                                      # DurationHH
    | ss=INT                                                            # Duration
    ;

// A time of day in seconds after midnight.
timeValue
    : hh=INT ':' mm=INT ':' ss=INT                                      # TimeHHMMSS
    | seconds=INT                                                       # TimeSeconds
    ;

// Lengths in metres, weights in tonnes, speeds in m/s; a written unit is converted.
lengthValue
    : measure["m", null]
    ;

weightValue
    : measure["t", null]
    ;

speedValue
    : measure["m/s", null]
    ;

measure[String destUnit, String hint]
    : value=(INT | DECIMAL) srcUnit=(LENGTH_UNIT | WEIGHT_UNIT | SPEED_UNIT)
                                                                        # MeasureUnitValue
    | value=(INT | DECIMAL)                                             # DecimalValue
    ;

// Besides plain names, the keywords that are also entry or station type names.
stringValue
    : (ID | INT | DECIMAL | LENGTH_UNIT | WEIGHT_UNIT | SPEED_UNIT | STOP | PASS | TURNBACK | STATION)
                                                                        # Atom
    | STRING                                                            # QuotedString
    ;

listValue
    : '(' stringValue (',' stringValue)* ')'
    | stringValue (',' stringValue)*
    ;

// ---------------------------------------------------------------------------------------------
// Lexer
// ---------------------------------------------------------------------------------------------

ABOVE : 'above' ;
ACTUAL : 'actual' ;
AND : 'and' ;
ARRIVAL : 'arrival' ;
ARRIVED : 'arrived' ;
ARRIVING : 'arriving' ;
ASC : 'asc' ;
AT : 'at' ;
BELOW : 'below' ;
BETWEEN : 'between' ;
BUNDLE : 'bundle' ;
BWP : 'bwp' ;
CALLING : 'calling' ;
CAPABILITIES : 'capabilities' ;
CATEGORY : 'category' ;
CHANGE : 'change' ;
CLASS : 'class' ;
CODE : 'code' ;
CODES : 'codes' ;
COLLECTION : 'collection' ;
CONNECTION : 'connection' ;
CONNECTIONS : 'connections' ;
COUNT : 'count' ;
COURSE : 'course' ;
CURRENT : 'current' ;
DATE : 'date' ;
DAY : 'day' ;
DELAY : 'delay' ;
DELAYED : 'delayed' ;
DEPARTED : 'departed' ;
DEPARTING : 'departing' ;
DEPARTURE : 'departure' ;
DESC : 'desc' ;
DESTINATION : 'destination' ;
DEVIATION : 'deviation' ;
DIAGRAM : 'diagram' ;
DISTANCE : 'distance' ;
EARLY : 'early' ;
ELECTRIC : 'electric' ;
EMPTY : 'empty' ;
ENDS : 'ends' ;
ENGINES : 'engines' ;
ENTRY : 'entry' ;
ESTIMATED : 'estimated' ;
EXCLUDED : 'excluded' ;
EXIT : 'exit' ;
FACTOR : 'factor' ;
FIRST : 'first' ;
FOLDER : 'folder' ;
FORMAT : 'format' ;
FREIGHT : 'freight' ;
FROM : 'from' ;
GEOMETRIC : 'geometric' ;
GROSS : 'gross' ;
GROUP : 'group' ;
HAS : 'has' ;
HEADWAY : 'headway' ;
HOURS : 'hour' | 'hours' ;
IN : 'in' ;
INBOUND : 'inbound' ;
INDEX : 'index' ;
INSIDE : 'inside' ;
INTERPOLATED : 'interpolated' ;
KEY : 'key' ;
KNOWN : 'known' ;
KURTOSIS : 'kurtosis' ;
LAST : 'last' ;
LENGTH : 'length' ;
LINE : 'line' ;
LINES : 'lines' ;
LOAD : 'load' ;
LOGNORMAL : 'lognormal' ;
MAX : 'max' ;
MEAN : 'mean' ;
MIN : 'min' ;
MINUTES : 'minute' | 'minutes' ;
NAME : 'name' ;
NEGATIVE : 'negative' ;
NET : 'net' ;
NEXT : 'next' ;
NO : 'no' ;
NON : 'non' ;
NORMAL : 'normal' ;
NOT : 'not' ;
OF : 'of' ;
OPERATING : 'operating' ;
OPERATOR : 'operator' ;
OR : 'or' ;
ORIGIN : 'origin' ;
OUTBOUND : 'outbound' ;
PARTS : 'parts' ;
PASS : 'pass' ;
PASSENGER : 'passenger' ;
PASSING : 'passing' ;
PAST : 'past' ;
PEAK : 'peak' ;
PERCENTAGE : 'percentage' ;
PERCENTILE : 'percentile' ;
PERIOD : 'period' ;
POPULATION : 'population' ;
PREVIOUS : 'previous' ;
PRIMARY : 'primary' ;
PUBLISHED : 'published' ;
REVENUE : 'revenue' ;
ROLLINGSTOCK : 'rollingstock' ;
ROUNDED : 'rounded' ;
RUN : 'run' ;
RUNNING : 'running' ;
RUNTIME : 'runtime' ;
SCALE : 'scale' ;
SECONDARY : 'secondary' ;
SECONDS : 'sec' | 'second' | 'seconds' ;
SECTION : 'section' ;
SERVICE : 'service' ;
SHAPE : 'shape' ;
SKEWNESS : 'skewness' ;
SKIPPED : 'skipped' ;
SPEED : 'speed' ;
SQUARES : 'squares' ;
STANDARD : 'standard' ;
STARTS : 'starts' ;
STATION : 'station' ;
STATIONS : 'stations' ;
STOP : 'stop' ;
STOPPED : 'stopped' ;
STOPPING : 'stopping' ;
SUM : 'sum' ;
TARE : 'tare' ;
TERMINAL : 'terminal' ;
THROUGH : 'through' ;
TO : 'to' ;
TRACK : 'track' ;
TRACKS : 'tracks' ;
TRAIN : 'train' ;
TRAINSETS : 'trainsets' ;
TRANSLATION : 'translation' ;
TURNBACK : 'turnback' ;
TYPE : 'type' ;
UNIFORM : 'uniform' ;
UPCOMING : 'upcoming' ;
VARIANCE : 'variance' ;
WEIGHT : 'weight' ;
WHEN : 'when' ;
WHERE : 'where' ;
WITH : 'with' ;
WITHIN : 'within' ;

LENGTH_UNIT : 'm' | 'km' | 'ft' | 'yd' | 'mi' ;
WEIGHT_UNIT : 't' | 'kg' ;
SPEED_UNIT : 'm/s' | 'km/h' | 'mph' ;

INT : '-'? [0-9]+ ;
DECIMAL : '-'? [0-9]+ '.' [0-9]+ ;

// Plain names: train numbers, station codes, categories... ('#', '-', '+', '@', '.' only inside)
ID : [a-z0-9_] ([a-z0-9_#\-+@.]* [a-z0-9_])? ;

STRING
    : '"' (~["\\\r\n] | '\\' .)* '"'
    | '\'' (~['\\\r\n] | '\\' .)* '\''
    ;

WS : [ \t\r\n]+ -> skip ;
