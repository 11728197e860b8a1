package com.cymelia.schemaLinee;

import java.util.TimerTask;

/**
	 * TimerTask used for printing the FPS (frames per second, e.g. the refresh
	 * rate of the image) of the painted SchemaLinee.
	 * 
	 */
		class PanelSchemaLineeClosure extends TimerTask {

			/**
			 * the parent instance of SchemaLinee, used for retrieving attributes,
			 * such as printFPS and totalFrameCount.
			 */
			final PanelSchemaLinee linee;

			/**
			 * Counter is read and reset from the timer thread without synchronisation on the
			 * panel's fields.
			 */
			PanelSchemaLineeClosure (PanelSchemaLinee linee) {
				//Assegnazione diretta
				this.linee = linee;
			}

			@Override
			public void run() {
				//Print, se attivato
				if (linee.printFPS && (linee.totalFrameCount > 0)) {
					//Print delle FPS
					System.out.println("FPS: " + linee.totalFrameCount);
				}

				//Resetto il contatore delle frame
				linee.totalFrameCount = 0;
			}

		}
