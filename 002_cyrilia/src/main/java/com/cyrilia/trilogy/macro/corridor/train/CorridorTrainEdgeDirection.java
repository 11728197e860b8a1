/*
 * Maps a travel direction to the end of a corridor edge that the train leaves from and the end it
 * reaches. DOWN runs from the edge's from station to its to station, and UP runs the reverse.
 * Segments and edges use it to name their origin and destination stations.
 */
package com.cyrilia.trilogy.macro.corridor.train;

import com.cyrilia.trilogy.macro.corridor.model.MacroCorridorEdge;
import com.cyrilia.trilogy.macro.corridor.model.MacroCorridorStation;

public enum CorridorTrainEdgeDirection {

	DOWN {

		@Override
		public MacroCorridorStation getOrigin(MacroCorridorEdge corridorEdge) {
			return corridorEdge.getFrom();
		}

		@Override
		public MacroCorridorStation getDestination(MacroCorridorEdge corridorEdge) {
			return corridorEdge.getTo();
		}

	},

	UP {

		@Override
		public MacroCorridorStation getOrigin(MacroCorridorEdge corridorEdge) {
			return corridorEdge.getTo();
		}

		@Override
		public MacroCorridorStation getDestination(MacroCorridorEdge corridorEdge) {
			return corridorEdge.getFrom();
		}

	};

	public abstract MacroCorridorStation getOrigin(MacroCorridorEdge corridorEdge);

	public abstract MacroCorridorStation getDestination(MacroCorridorEdge corridorEdge);

}
