/*
 * An SVNKit log handler that appends each entry it receives to a Vector. getLogMessages hands out
 * that same Vector, so it grows as the log run goes on.
 */
package com.fe.scheduler.svn;

import java.util.Vector;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;

/**
 * Collects the entries of an SVN log run, in the order the log hands them in.
 */
public class LogEntryHandler implements ISVNLogEntryHandler {

	private Vector<SVNLogEntry> logMessages = new Vector<SVNLogEntry>();

	public Vector<SVNLogEntry> getLogMessages() {
		return logMessages;
	}

	public void handleLogEntry(SVNLogEntry entry) throws SVNException {
		logMessages.add(entry);
	}
}
