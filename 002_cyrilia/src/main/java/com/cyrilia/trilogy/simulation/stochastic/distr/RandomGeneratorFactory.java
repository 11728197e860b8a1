/*
 * Supplies Well19937c random generators: getDefaut returns one created lazily per thread, while
 * createForSeed builds a new one on each call, where equal seeds reproduce the same sequence.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;

public class RandomGeneratorFactory {
	
	private static final ThreadLocal<RandomGenerator> DEFAULT_RANDOM_GENERATOR = new ThreadLocal<RandomGenerator>() {
		
		@Override
		protected RandomGenerator initialValue() {
			return new Well19937c();
		}
		
	};
	
	public static RandomGenerator getDefaut(){
		return DEFAULT_RANDOM_GENERATOR.get();
	}
	
	public static RandomGenerator createForSeed(int seed) {
		return new Well19937c(seed);
	}
	
}
