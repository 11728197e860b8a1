/*
 * Holds a named, ordered list of speed-dependent inputs, together with callbacks and a chain of
 * fallbacks. A leading fixed ConstrainedDriverInput is wrapped as a DerivedDriverInput that
 * ignores the speed. withCallback and withSchedulerCallback hand the caller the callback holders
 * to register on, and fireCallbacks later invokes both. The withFallback variants build one
 * function that maps unmet constraints to a replacement sequence, or to null when none applies.
 */
package com.cyrilia.trilogy.simulator.train.driver;

import com.google.common.base.Supplier;
import com.cyrilia.trilogy.simulator.CallbackSupport.OneArgument;
import com.cyrilia.trilogy.simulator.CallbackSupport.TwoArguments;
import com.cyrilia.trilogy.simulator.scheduler.ScheduleBuilder;
import com.cyrilia.trilogy.simulator.train.footprint.poi.Constraint;
import com.cyrilia.trilogy.simulator.train.footprint.poi.UnmetConstraints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class DriverInputSequence {

	private final String description;
	/**
	 * For the varargs-only constructor this is the fixed-size list from Arrays.asList, which
	 * rejects add and remove; the other constructors use an ArrayList.
	 */
	private final List<DerivedDriverInput> inputs;

	private final OneArgument<SelectedDriverInputSequence> callbackSupport = new OneArgument<>();
	private final TwoArguments<SelectedDriverInputSequence, ScheduleBuilder> callbackSupportWithScheduleBuilder = new TwoArguments<>();
	private Function<UnmetConstraints, DriverInputSequence> fallback;

	public DriverInputSequence(String description, ConstrainedDriverInput firstInput, List<DerivedDriverInput> derivedInputs) {
		this.description = description;
		this.inputs = new ArrayList<>();
		// The fixed first input is wrapped so that it sits in the same list as the derived inputs,
		// at index 0.
		this.inputs.add(speed -> firstInput);
		this.inputs.addAll(derivedInputs);
	}

	public DriverInputSequence(String description, ConstrainedDriverInput firstInput, DerivedDriverInput ... derivedInputs) {
		this.description = description;
		this.inputs = new ArrayList<>();
		this.inputs.add(speed -> firstInput);
		this.inputs.addAll(Arrays.asList(derivedInputs));
	}

	public DriverInputSequence(String description, DerivedDriverInput ... derivedInputs) {
		this.description = description;
		this.inputs = Arrays.asList(derivedInputs);
	}

	public DriverInputSequence(String description, List<DerivedDriverInput> derivedInputs) {
		this.description = description;
		this.inputs = new ArrayList<>(derivedInputs);
	}

	/**
	 * The consumer receives the internal holder itself, so any callbacks it registers stay
	 * attached to this sequence.
	 */
	public DriverInputSequence withCallback(Consumer<OneArgument<SelectedDriverInputSequence>> s) {
		s.accept(callbackSupport);
		return this;
	}

	public DriverInputSequence withSchedulerCallback(Consumer<TwoArguments<SelectedDriverInputSequence,ScheduleBuilder>> s) {
		s.accept(callbackSupportWithScheduleBuilder);
		return this;
	}

	public DriverInputSequence withFallback(Function<UnmetConstraints, DriverInputSequence> fallback) {
		// Replaces the whole chain, discarding any fallbacks registered before.
		this.fallback = fallback;
		return this;
	}

	public <T extends Constraint> DriverInputSequence withFallback(Class<T> constraintClass, Function<Stream<T>, DriverInputSequence> fallback) {
		Function<UnmetConstraints, DriverInputSequence> oldFallback = this.fallback;
		// The newest fallback is tried first. If there is no unmet constraint of its class, or it
		// returns null, the earlier chain decides. For example, in withFallback(A.class,
		// f).withFallback(p, s), p is tested before f.
		this.fallback = t -> {
			if (t.hasUnmetConstraint(constraintClass)) {
				DriverInputSequence fallbackSequence = fallback.apply(t.getUnmetConstraints(constraintClass));
				if (fallbackSequence != null) {
					return fallbackSequence;
				}
			}
			if (oldFallback != null) {
				return oldFallback.apply(t);
			} else {
				return null;
			}
		};
		return this;
	}

	public DriverInputSequence withFallback(Predicate<UnmetConstraints> predicate, Supplier<DriverInputSequence> fallback) {
		Function<UnmetConstraints, DriverInputSequence> oldFallback = this.fallback;
		this.fallback = unmetConstraints -> {
			// A true predicate ends the chain here, even when the supplier returns null.
			if (predicate.test(unmetConstraints)) {
				return fallback.get();
			} else {
				if (oldFallback != null) {
					return oldFallback.apply(unmetConstraints);
				} else {
					return null;
				}
			}
		};
		return this;
	}

	public DriverInputSequence getFallback(UnmetConstraints unmetConstraints) {
		// Null when no fallback is set, or when no link in the chain produced a sequence.
		if (fallback == null) {
			return null;
		} else {
			return fallback.apply(unmetConstraints);
		}
	}

	public void fireCallbacks(SelectedDriverInputSequence selectedSequence, ScheduleBuilder s) {
		// One-argument callbacks fire before the callbacks that also receive the ScheduleBuilder.
		callbackSupport.fireCallbacks(selectedSequence);
		callbackSupportWithScheduleBuilder.fireCallbacks(selectedSequence, s);
	}

	public List<DerivedDriverInput> getInputs() {
		return inputs;
	}

	public String toString() {
		return description;
	}
}
