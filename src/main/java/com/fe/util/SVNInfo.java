/*
 * Connects to one Subversion repository and reads its whole history. connect must come first and
 * return true, because logMessages uses the repository it opens. The URL and the account are read
 * from Config on every connect. Connection failures are logged and turned into false instead of
 * being thrown.
 */
package com.fe.util;

import com.fe.Config;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * The system's own Subversion repository (svn_url_releasenotes), whose commit messages are the
 * release notes.
 */
public class SVNInfo {

	private Logger log = Logger.getLogger(SVNInfo.class);

	private SVNRepository repository = null;

	/**
	 * Opens the repository with the svn_user/svn_pwd account; false when it can't be reached.
	 */
	public boolean connect() {
		// The DAV (http and https), svn and file protocol factories must be registered before
		// create, or the URL's scheme has no factory to open it.
		DAVRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		FSRepositoryFactory.setup();
		try {
			// A malformed URL throws SVNException here, which ends in the same false result as an
			// unreachable server.
			repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(Config.getString("svn_url_releasenotes")));
			repository.setAuthenticationManager(SVNWCUtil.createDefaultAuthenticationManager(
					Config.getString("svn_user"), Config.getString("svn_pwd")));
			// testConnection forces a round trip now, so an unreachable server is reported by
			// connect rather than by the first log call.
			repository.testConnection();
			return true;
		} catch (SVNException e) {
			log.error("Release notes repository not reachable: " + e.getMessage());
			return false;
		}
	}

	/**
	 * The SVNLogEntry of every revision, oldest first.
	 */
	public Collection logMessages() throws SVNException {
		// The path "" is the repository root, and the null collection lets SVNKit build a new one.
		// 0 to -1 runs from the first revision to HEAD. The two true flags ask for the changed
		// paths of each entry and stop the history at copies. Before any connect the repository is
		// null.
		return repository.log(new String[] { "" }, null, 0, -1, true, true);
	}
}
