/*
 * Receives PostgreSQL notifications and passes them on to its DatabaseNotifier, dropping any that
 * come from the notifier's own backend pid.
 */
package com.cymelia.database;

import com.impossibl.postgres.api.jdbc.PGNotificationListener;

class NotificationForwarder implements PGNotificationListener {
	final DatabaseNotifier owner;

	NotificationForwarder(DatabaseNotifier owner) {
		this.owner = owner;
	}

	@Override
	public void notification(int processId, String channelName, String payload) {
		if (processId == owner.backendPid)
			return;
		owner.onNotification(processId, channelName, payload);
	}
}
