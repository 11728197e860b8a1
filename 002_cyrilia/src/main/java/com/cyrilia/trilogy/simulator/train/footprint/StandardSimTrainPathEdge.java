/*
 * Simulation view of one directed edge as seen by a particular trainset. Geometry, km points,
 * power supply and braking lookups are delegated to the EdgeDirection. The SimEdge and both
 * SimVertex entities are resolved once through the factory at construction. Occupy, free, lock and
 * unlock calls are forwarded to that SimEdge. Train and track speed limits are computed once when
 * the object is built.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

import static com.google.common.base.Preconditions.checkArgument;

import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.simulation.state.SimulationEdgeDirectionReference;
import com.cyrilia.trilogy.simulator.AbstractReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimEdge;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.infrastructure.StandardSimEdge;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;

public class StandardSimTrainPathEdge extends AbstractReferenceableSimEntity<SimulationEdgeDirectionReference> implements SimTrainPathEdge {
	
	private final EdgeDirection edgeDirection;
	private final Trainset trainset;
	private final SimEdge simEdge;
	private final SimVertex startingVertex;
	private final SimVertex endingVertex;
	private final double cachedTrainSpeed;
	private final double cachedTrackSpeed;
	
	public StandardSimTrainPathEdge(EdgeDirection edgeDirection, Trainset trainset, SimEntityFactory factory) {
		// Guava checkArgument throws IllegalArgumentException for any null argument, before any
		// factory call.
		checkArgument(edgeDirection != null, "edgeDirection cannot be null");
		checkArgument(trainset != null, "trainset cannot be null");
		checkArgument(factory != null, "factory cannot be null");
		
		this.edgeDirection = edgeDirection;
		this.trainset = trainset;
		this.simEdge = factory.createEntityFor(edgeDirection.getEdge(), SimEdge.class);
		this.startingVertex = factory.createEntityFor(edgeDirection.getEdgeStart(), SimVertex.class);
		this.endingVertex = factory.createEntityFor(edgeDirection.getEdgeEnd(), SimVertex.class);
		
		// Train speed uses the whole trainset, track speed only its speed type; both are cached,
		// so later trainset changes are not reflected.
		cachedTrainSpeed = edgeDirection.getEdgeSpeed(trainset);
		cachedTrackSpeed = edgeDirection.getEdgeSpeed(trainset.getSpeedType());
	}
	
	@Override
	public double getLength() {
		return edgeDirection.getLength();
	}

	@Override
	public double getMaxTrainSpeed() {
		return cachedTrainSpeed;
	}

	@Override
	public double getMaxTrackSpeed() {
		return cachedTrackSpeed;
	}

	@Override
	public double getTunnelFactor() {
		return edgeDirection.getTunnelResistance();
	}

	@Override
	public String getName() {
		return edgeDirection.getEdge().getName();
	}

	@Override
	public String getDescription() {
		return edgeDirection.toString();
	}
	
	public SimEdge getSimEdge() {
		return simEdge;
	}

	@Override
	public SimVertex getStartingVertex() {
		return startingVertex;
	}

	@Override
	public SimVertex getEndingVertex() {
		return endingVertex;
	}

	@Override
	public double getAdhesion() {
		// Adhesion is a constant, the same for every edge.
		return 1.25;
	}

	@Override
	public double getGradient() {
		return edgeDirection.getGradient();
	}

	@Override
	public double getRadius() {
		return edgeDirection.getRadius();
	}

	@Override
	public Double calculateKmPoint(double edgeOffset) {
		Double initialKmPoint = edgeDirection.getInitialKmPoint();
		Double finalKmPoint = edgeDirection.getFinalKmPoint();
		
		if(initialKmPoint != null && finalKmPoint != null) {
			double edgeLength = getLength();
			
			double kmPointDifference = finalKmPoint - initialKmPoint;
			double kmPointOffset = (edgeOffset / edgeLength) * kmPointDifference;
			return finalKmPoint - kmPointOffset;
		}
		else {
			return null;
		}
	}
	
	@Override
	public PowerSupply getPowerSupply(Collection<PowerSupply> supportedPowerSupplies) {
		return edgeDirection.getPowerSupply(supportedPowerSupplies);
	}

	@Override
	public BrakingSystem getBrakingSystem(SuppliedCapabilities capabilities) {
		return edgeDirection.getBrakingSystem(capabilities);
	}

	@Override
	public void occupy(double time, SimTrain simTrain) {
		simEdge.occupy(time, simTrain);
	}

	@Override
	public void free(double time, SimTrain simTrain) {
		simEdge.free(time, simTrain);
	}
	
	@Override
	public void lock(double time, SimTrain simTrain) {
		simEdge.lock(time, simTrain);
	}

	@Override
	public void unlock(double time, SimTrain simTrain) {
		simEdge.unlock(time, simTrain);
	}

	@Override
	protected SimulationEdgeDirectionReference createReference() {
		return new SimulationEdgeDirectionReference(edgeDirection);
	}
	
	@Override
	public String toString() {
		return edgeDirection.toString();
	}
	
	@Override
	public boolean matches(Object obj) {
		if(obj instanceof EdgeDirection) {
			EdgeDirection edgeDirection = (EdgeDirection) obj;
			return edgeDirection.getEdge().equals(this.edgeDirection.getEdge()) && edgeDirection.getDirection().equals(this.edgeDirection.getDirection());
		}
		else if(obj instanceof Edge) {
			Edge otherEdge = (Edge) obj;
			return otherEdge.equals(edgeDirection.getEdge());
		}
		else if(obj instanceof StandardSimEdge) {
			StandardSimEdge otherEdge = (StandardSimEdge) obj;
			return otherEdge == simEdge;
		}
		else {
			return super.matches(obj);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Identity short-circuits before the inherited comparison.
		if(obj == this) {
			return true;
		}
		else {
			return super.equals(obj);
		}
	}
	
}
