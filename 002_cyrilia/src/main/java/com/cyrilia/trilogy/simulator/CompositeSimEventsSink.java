/*
 * Fans each posted event and the close call out to two sinks, always the first before the second.
 * Both must be non-null, which the constructor checks with Guava's checkArgument.
 */
package com.cyrilia.trilogy.simulator;

import com.google.common.base.Preconditions;

public class CompositeSimEventsSink implements SimEventsSink {
    
    private final SimEventsSink first;
    private final SimEventsSink second;
    
    public CompositeSimEventsSink(SimEventsSink first, SimEventsSink second) {
        // A null sink raises IllegalArgumentException here, at construction, instead of failing
        // later on a post.
        Preconditions.checkArgument(first != null, "First SimEventsSink cannot be null");
        Preconditions.checkArgument(second != null, "Second SimEventsSink cannot be null");

        this.first = first;
        this.second = second;
    }

    @Override
    public void post(Object event) {
        this.first.post(event);
        this.second.post(event);
    }

    @Override
    public void close() {
        this.first.close();
        this.second.close();
    }
    
}
