package com.fe.scheduler;

import java.util.TimerTask;

/**
 * Prints the state of the shared Rserve connection when run.
 */
class RServeConnectionMonitorTask extends TimerTask{
	final RServeScheduledTask owner;
	
	RServeConnectionMonitorTask(RServeScheduledTask owner){
		super();
		this.owner=owner;
	}

	public void run() {
		System.out.println("~~~~~~ ReserveScheduledTask.execute:");
		// Goes through owner on every run, so it reports whichever connection is current then.
		System.out.println("~~~~~~ con:"+owner.getConnection().isConnected()+" err:"+owner.getConnection().getLastError());
	}

};
