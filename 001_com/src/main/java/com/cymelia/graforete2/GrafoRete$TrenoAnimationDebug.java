package com.cymelia.graforete2;

	/**
	 * Timer task that sweeps a train back and forth along one arc, repositioning it and repainting
	 * the panel on every tick.
	 */
	class TrenoAnimationDebug  extends java.util.TimerTask {
		double progr=0;
		boolean inv=false;
		int idArco;
		int id;
		java.util.Timer timer;
		java.awt.Toolkit toolkit;
		final GrafoRete grafoRete;

		TrenoAnimationDebug(GrafoRete grafoRete,int id,int idarco) {
			this.grafoRete=grafoRete;
			this.id=id;
			this.idArco=idarco;
			toolkit = java.awt.Toolkit.getDefaultToolkit();
			timer = new java.util.Timer();
			timer.schedule(this, 0, 5);  //subsequent rate
		}

		public void run() {
			// Progress moves 10 per tick, so 0 to 3600 and back takes about 720 ticks at 5 ms
			// each.
			progr+=inv?-10:10;
			if(progr>3600)inv=true;
			if(progr<=0)inv=false;
			grafoRete.infrastruttura.posizionaTrenoSuArco(id,idArco,(int)progr);
			grafoRete.pannelloRete.repaint();
		}
	}
