/*
 * Creates a fresh local FSFS repository at the path of the svn_url_r setting before each test.
 * After each test it deletes that repository and the working copy at svn_local_path_r, so every
 * test starts at revision 0. The first test syncs two versions of one function and checks history,
 * diffs and stored scripts. The second checks that names leading out of the working copy, missing
 * functions and a vanished repository are refused.
 */
package com.fe.scheduler.svn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.fe.Config;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;

/** S8: an R function kept in the configured repository through its working copy. */
public class SVNSync4RFunctionTest {

	private File repository, workingCopy;

	@Before
	public void freshRepository() throws Exception {
		repository = new File(SVNURL.parseURIEncoded(Config.getString("svn_url_r")).getPath());
		workingCopy = new File(Config.getString("svn_local_path_r"));
		// Leftovers of an aborted earlier run are removed before the repository is created in the
		// same place.
		cleanUp();
		FSRepositoryFactory.createLocalRepository(repository, true, false);
	}

	@After
	public void cleanUp() {
		SVNFileUtil.deleteAll(workingCopy, true);
		SVNFileUtil.deleteAll(repository, true);
	}

	@Test
	public void syncedFunctionHasHistoryDiffsAndScripts() throws Exception {
		SVNSync4RFunction svn = new SVNSync4RFunction();
		// The first version ends in CRLF, yet revision 1 is expected back with LF only, so sync is
		// expected to normalise line endings.
		svn.syncRFunction("hSpread", "f <- function(x) x\r\n", "first");
		svn.syncRFunction("hSpread", "f <- function(x) x * 2\n", "double it");

		Vector<SVNLogEntry> log = svn.log("hSpread");
		assertEquals(2, log.size());
		assertEquals("double it", log.get(1).getMessage());
		String last = svn.lastDiff("hSpread");
		assertTrue(last, last.contains("-f <- function(x) x\n+f <- function(x) x * 2\n"));
		// The last diff must equal the diff of revisions 1 and 2 and the diff of the working copy
		// against revision 1.
		assertEquals(last, svn.diff("hSpread", 1, 2));
		assertEquals(last, svn.diffWC("hSpread", 1));
		assertEquals("f <- function(x) x\n", svn.getScript("hSpread", 1));
		// logTest is expected to begin at revision 0, the repository's creation.
		assertEquals(0, ((SVNLogEntry) ((Vector) svn.logTest()).get(0)).getRevision());
	}

	@Test
	public void namesOutsideTheWorkingCopyAndMissingFunctionsAreRefused() throws Exception {
		SVNSync4RFunction svn = new SVNSync4RFunction();
		// A name with ../ must be refused with IOException before any file is written beside the
		// working copy.
		assertThrows(IOException.class, () -> svn.syncRFunction("../hEscape", "x <- 1\n", "escape"));
		assertFalse(new File(workingCopy.getParentFile(), "hEscape.r").exists());
		assertThrows(IOException.class, () -> svn.log("../hEscape"));
		Exception missing = assertThrows(Exception.class, () -> svn.getScript("hMissing", 0));
		assertTrue(missing.getMessage().startsWith("There is no entry at"));
		// With the repository deleted under the working copy, the next sync must fail with
		// SVNException.
		SVNFileUtil.deleteAll(repository, true);
		assertThrows(SVNException.class, () -> svn.syncRFunction("hSpread", "f <- function(x) x\n", "first"));
	}
}
