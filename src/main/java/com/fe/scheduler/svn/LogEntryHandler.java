package com.fe.scheduler.svn;

import java.util.Vector;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;

public class LogEntryHandler implements ISVNLogEntryHandler {

	public Vector<SVNLogEntry> getLogMessages() {
		throw new UnsupportedOperationException("issue H");
	}

	public void handleLogEntry(SVNLogEntry entry) throws SVNException {
		throw new UnsupportedOperationException("issue H");
	}
}
