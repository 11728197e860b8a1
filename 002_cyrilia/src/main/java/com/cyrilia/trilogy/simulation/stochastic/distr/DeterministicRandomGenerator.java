/*
 * Turns string keys into repeatable doubles in [0, 1) with a seeded 128-bit murmur3 hash, so the
 * same seed and key always give the same value.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Charsets;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.cyrilia.trilogy.simulation.stochastic.Seed;

public class DeterministicRandomGenerator {
    private final HashFunction hashFunction;
    
    public DeterministicRandomGenerator(HashFunction hashFunction) {
        this.hashFunction = hashFunction;
    }
    
    public DeterministicRandomGenerator(int seed) {
        this(Hashing.murmur3_128(seed));
    }
    
    public DeterministicRandomGenerator(String seed) {
        // The string seed is first hashed with an unseeded murmur3, and the first 32 bits of that
        // hash become the integer seed.
        this(Hashing.murmur3_128().hashString(seed, Charsets.UTF_8).asInt());
    }
    
    public double toDouble(String key) {
        long hash = this.hashFunction.hashString(key, Charsets.UTF_8).asLong();
        // An unsigned shift keeps the top 52 bits of the 64-bit hash. Multiplying by 2^-52 maps 0
        // to 0.0 and the largest value, 2^52-1, to 1 - 2^-52, so the result never reaches 1.
        long shifted = hash >>> 12;
        return shifted * 0x1.0p-52d;
    }
    
    public double toDouble(Object... keys) {
        // Seed.createSeed merges the keys into one string, which is then hashed as above.
        return this.toDouble(Seed.createSeed(keys));
    }
}
