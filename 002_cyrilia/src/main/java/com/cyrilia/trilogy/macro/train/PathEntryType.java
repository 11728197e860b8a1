package com.cyrilia.trilogy.macro.train;

import org.openide.util.NbBundle;

@NbBundle.Messages({
	"pass.DN=Pass",
	"stop.DN=Stop",
	"serviceStop.DN=Service Stop",
	"turnback.DN=Turnback",
	"pickUpOnly.DN=Pick-up Only",
	"setDownOnly.DN=Set-down Only",
	"requestStop.DN=Request Stop",
})
public enum PathEntryType {

	stop {
		@Override
		public String toString() {
			return Bundle.stop_DN();
		}
	},
	pass {
		@Override
		public String toString() {
			return Bundle.pass_DN();
		}
	}, 
	turnback {
		@Override
		public String toString() {
			return Bundle.turnback_DN();
		}
	}, 
	serviceStop {
		@Override
		public String toString() {
			return Bundle.serviceStop_DN();
		}
	},
	setDownOnly {
		@Override
		public String toString() {
			return Bundle.setDownOnly_DN();
		}
	},
	pickUpOnly {
		@Override
		public String toString() {
			return Bundle.pickUpOnly_DN();
		}
	},
	requestStop {
		@Override
		public String toString() {
			return Bundle.requestStop_DN();
		}
	};

	/**
	 * Returns whether this represents any kind of stop (excluding passes).
	 * 
	 * @return true if any kind of stop, including service stops, and false
	 *         otherwise.
	 */
	public boolean isStop() {
		// Every value except pass counts as a stop.
		return this == stop || this == turnback || this == serviceStop
				|| this == setDownOnly || this == pickUpOnly
				|| this == requestStop;
	}

	/**
	 * Returns whether this is a mandatory stop.
	 * 
	 * @return true if this is a mandatory stop and false otherwise.
	 */
	public boolean isMandatoryStop() {
		// A service stop and a request stop are stops but not mandatory.
		return this == stop || this == turnback || this == setDownOnly
				|| this == pickUpOnly;
	}

	public boolean isPass() {
		return this == pass;
	}

	public boolean isServiceStop() {
		return this == serviceStop;
	}
	
	public boolean isRevenueStop() {
		// True for every stop except serviceStop, so requestStop counts as a revenue stop.
		return isStop() && !isServiceStop();
	}

	public boolean isTurnback() {
		return this == turnback;
	}

	public boolean isFreeDepartureTime() {
		// Only pass and setDownOnly leave the departure time free; no one boards at either.
		return this == setDownOnly || this == pass;
	}

	public boolean isBoardable() {
		// Boarding and alighting overlap on stop, turnback and requestStop; serviceStop allows
		// neither.
		return this == pickUpOnly || this == stop || this == turnback
				|| this == requestStop;
	}

	public boolean isAlightable() {
		return this == setDownOnly || this == stop || this == turnback
				|| this == requestStop;
	}
}
