/*
 * Builds StandardSimTrainPathEdge entities from EdgeDirection objects. Each edge is bound to a
 * trainset taken from a supplier and to the SimEntityFactory found in a Lookup context. The
 * type-safe base class limits input to EdgeDirection and output to SimTrainPathEdge.
 * createFactorySponsorFor keeps the same supplier but swaps the context, so the edges it creates
 * resolve their SimEdge and SimVertex through that context's factory.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

import com.google.common.base.Supplier;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

import org.openide.util.Lookup;

public class SimTrainPathEdgeFactory extends TypeSafeSimEntityFactory<EdgeDirection, SimTrainPathEdge> implements ContextAwareSimEntityFactorySponsor {

	private final Supplier<Trainset> trainsetSupplier;
	private final Lookup context;
	
	public SimTrainPathEdgeFactory(Trainset trainset) {
		// With Lookup.EMPTY no SimEntityFactory is found, so creating an edge fails the factory
		// null-check in StandardSimTrainPathEdge until a context-bound copy is made.
		this(trainset, Lookup.EMPTY);
	}
	
	public SimTrainPathEdgeFactory(Supplier<Trainset> trainsetSupplier) {
		this(trainsetSupplier, Lookup.EMPTY);
	}
	
	public SimTrainPathEdgeFactory(Trainset trainset, Lookup context) {
		// Wraps the fixed trainset in a supplier that always returns it.
		this(() -> trainset, context);
	}

	public SimTrainPathEdgeFactory(Supplier<Trainset> trainsetSupplier, Lookup context) {
		super(EdgeDirection.class, SimTrainPathEdge.class);
		
		this.context = context;
		this.trainsetSupplier = trainsetSupplier;
	}
	
	@Override
	public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
		return new SimTrainPathEdgeFactory(trainsetSupplier, context);
	}
	
	@Override
	protected SimTrainPathEdge createEntityForObj(EdgeDirection edgeDirection) {
		// The supplier is read once per created edge, so each edge keeps the trainset current at
		// that moment.
		return new StandardSimTrainPathEdge(edgeDirection, trainsetSupplier.get(), context.lookup(SimEntityFactory.class));
	}

}
