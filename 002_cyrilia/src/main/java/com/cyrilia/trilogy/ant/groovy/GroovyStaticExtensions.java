/*
 * Gives Groovy scripts helper methods on Thread, MacroTrain, SimulationResults.Train and
 * MacroTrainPathEntry, each taking the receiver as its first parameter. The mapping helpers turn a
 * map of textual predicate expressions to values into a closure. The expressions are parsed once
 * up front, and each call tests them in map order, returning the value of the first match or else
 * the default. Function variants take the object as the closure argument, while property variants
 * read it from the closure's delegate.
 */
package com.cyrilia.trilogy.ant.groovy;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPathEntryPredicateVisitor;
import com.cyrilia.trilogy.macro.train.antlr.MacroTrainPredicateVisitor;
import com.cyrilia.trilogy.simulation.stochastic.SimulationResults;

import groovy.lang.Closure;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class GroovyStaticExtensions {

  /**
   * The receiver is not used; Duration.toMillis truncates, so anything below a millisecond is
   * dropped, e.g. 1.5 ms sleeps 1 ms.
   */
  public static void sleep(Thread self, Duration duration) throws InterruptedException {
    Thread.sleep(duration.toMillis());
  }

  public static <T> Closure<T> mappingFunction(MacroTrain self, Map<String, T> expressions) {
    // Without a default, a train that matches no expression maps to null.
    return mappingFunction(self, expressions, null);
  }

  public static <T> Closure<T> mappingFunction(MacroTrain self, Map<String, T> expressions, T defaultValue) {
    // LinkedHashMap keeps the caller's order, so when several predicates match the same train the
    // first one wins, as in the other variants.
    Map<Predicate<MacroTrain>, T> predicates = new LinkedHashMap<>(expressions.size());
    // The expressions map must not be null; parsing happens here, once per closure, not on each
    // call.
    for (Map.Entry<String, T> entry : expressions.entrySet()) {
      predicates.put(MacroTrainPredicateVisitor.parseTrainPredicate(entry.getKey()), entry.getValue());
    }

    // Closure with no owner; Groovy dispatches a call with one train argument to doCall.
    return new Closure<T>(null) {
      public T doCall(MacroTrain train) {
        // E.g. with expressions {A: 1, B: 2} and a train matching both, the result is 1; a train
        // matching neither gives defaultValue.
        for (Map.Entry<Predicate<MacroTrain>, T> entry : predicates.entrySet()) {
          if (entry.getKey().test(train)) {
            return entry.getValue();
          }
        }
        return defaultValue;
      }
    };
  }

  /**
   * Property variant; with no default, an unmatched train yields null.
   */
  public static <T> Closure<T> mappingProperty(MacroTrain self, Map<String, T> expressions) {
    return mappingProperty(self, expressions, null);
  }

  public static <T> Closure<T> mappingProperty(MacroTrain self, Map<String, T> expressions, T defaultValue) {
    Map<Predicate<MacroTrain>, T> predicates = new LinkedHashMap<>(expressions.size());
    for (Map.Entry<String, T> entry : expressions.entrySet()) {
      predicates.put(MacroTrainPredicateVisitor.parseTrainPredicate(entry.getKey()), entry.getValue());
    }

    return new Closure<T>(null) {
      public T doCall() {
        // The train comes from the delegate, so the caller must set the delegate to a MacroTrain
        // before calling; any other delegate type fails this cast with ClassCastException.
        MacroTrain train = (MacroTrain) getDelegate();
        for (Map.Entry<Predicate<MacroTrain>, T> entry : predicates.entrySet()) {
          if (entry.getKey().test(train)) {
            return entry.getValue();
          }
        }
        return defaultValue;
      }
    };
  }

  public static <T> Closure<T> mappingFunction(SimulationResults.Train self, Map<String, T> expressions) {
    return mappingFunction(self, expressions, null);
  }

  /**
   * Results trains use the same MacroTrain predicate grammar, but the test is run by
   * train.test(predicate) rather than by the predicate itself.
   */
  public static <T> Closure<T> mappingFunction(SimulationResults.Train self, Map<String, T> expressions, T defaultValue) {
    Map<Predicate<MacroTrain>, T> predicates = new LinkedHashMap<>(expressions.size());
    for (Map.Entry<String, T> entry : expressions.entrySet()) {
      predicates.put(MacroTrainPredicateVisitor.parseTrainPredicate(entry.getKey()), entry.getValue());
    }

    return new Closure<T>(null) {
      public T doCall(SimulationResults.Train train) {
        for (Map.Entry<Predicate<MacroTrain>, T> entry : predicates.entrySet()) {
          if (train.test(entry.getKey())) {
            return entry.getValue();
          }
        }
        return defaultValue;
      }
    };
  }


  public static <T> Closure<T> mappingProperty(SimulationResults.Train self, Map<String, T> expressions) {
    return mappingProperty(self, expressions, null);
  }

  public static <T> Closure<T> mappingProperty(SimulationResults.Train self, Map<String, T> expressions, T defaultValue) {
    Map<Predicate<MacroTrain>, T> predicates = new LinkedHashMap<>(expressions.size());
    for (Map.Entry<String, T> entry : expressions.entrySet()) {
      predicates.put(MacroTrainPredicateVisitor.parseTrainPredicate(entry.getKey()), entry.getValue());
    }

    return new Closure<T>(null) {
      public T doCall() {
        // Same delegate rule as above: the delegate must be a SimulationResults.Train.
        SimulationResults.Train train = (SimulationResults.Train) getDelegate();
        for (Map.Entry<Predicate<MacroTrain>, T> entry : predicates.entrySet()) {
          if (train.test(entry.getKey())) {
            return entry.getValue();
          }
        }
        return defaultValue;
      }
    };
  }

  public static <T> Closure<T> mappingFunction(MacroTrainPathEntry self, Map<String, T> expressions) {
    return mappingFunction(self, expressions, null);
  }

  /**
   * Path entries use their own predicate grammar, parsed by MacroTrainPathEntryPredicateVisitor
   * rather than the train parser.
   */
  public static <T> Closure<T> mappingFunction(MacroTrainPathEntry self, Map<String, T> expressions, T defaultValue) {
    // Insertion-ordered map: with overlapping predicates the first match in the caller's order wins.
    Map<Predicate<MacroTrainPathEntry>, T> predicates = new LinkedHashMap<>(expressions.size());
    for (Map.Entry<String, T> entry : expressions.entrySet()) {
      predicates.put(MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entry.getKey()), entry.getValue());
    }

    return new Closure<T>(null) {
      public T doCall(MacroTrainPathEntry pathEntry) {
        for (Map.Entry<Predicate<MacroTrainPathEntry>, T> entry : predicates.entrySet()) {
          if (entry.getKey().test(pathEntry)) {
            return entry.getValue();
          }
        }
        return defaultValue;
      }
    };
  }

  /**
   * With no default, an entry that matches no expression maps to null.
   */
  public static <T> Closure<T> mappingProperty(MacroTrainPathEntry self, Map<String, T> expressions) {
    return mappingProperty(self, expressions, null);
  }

  public static <T> Closure<T> mappingProperty(MacroTrainPathEntry self, Map<String, T> expressions, T defaultValue) {
    Map<Predicate<MacroTrainPathEntry>, T> predicates = new LinkedHashMap<>(expressions.size());
    for (Map.Entry<String, T> entry : expressions.entrySet()) {
      predicates.put(MacroTrainPathEntryPredicateVisitor.parseEntryPredicate(entry.getKey()), entry.getValue());
    }

    return new Closure<T>(null) {
      public T doCall() {
        // The delegate must be a MacroTrainPathEntry, or the cast throws ClassCastException.
        MacroTrainPathEntry pathEntry = (MacroTrainPathEntry) getDelegate();
        for (Map.Entry<Predicate<MacroTrainPathEntry>, T> entry : predicates.entrySet()) {
          if (entry.getKey().test(pathEntry)) {
            return entry.getValue();
          }
        }
        return defaultValue;
      }
    };
  }

}
