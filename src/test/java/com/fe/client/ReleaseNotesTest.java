/*
 * Creates a local Subversion repository at the path of the svn_url_releasenotes URL, commits
 * twelve directory creations with messages, and checks that MigrationMgmt.lastSystemReleaseNotes
 * returns them as release notes. The repository is deleted in finally, so each run starts empty.
 */
package com.fe.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fe.Config;
import com.fe.web.WebApp;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;
import org.tmatesoft.svn.core.wc.SVNClientManager;

/** W20: the release notes are the system repository's last ten commit messages. */
public class ReleaseNotesTest {

	@Test
	public void lastTenNonEmptyMessagesNewestFirst() throws Exception {
		SVNURL url = SVNURL.parseURIEncoded(Config.getString("svn_url_releasenotes"));
		File repository = new File(url.getPath());
		FSRepositoryFactory.setup();
		FSRepositoryFactory.createLocalRepository(repository, true, true);
		try {
			SVNClientManager svn = SVNClientManager.newInstance();
			// Each mkdir is one commit, giving revisions 1 to 12; revision 7's message is a single
			// space and revision 12's has two lines.
			for (int i = 1; i <= 12; i++)
				svn.getCommitClient().doMkDir(new SVNURL[] { url.appendPath("d" + i, false) },
						i == 7 ? " " : i == 12 ? "note 12\nsecond line" : "note " + i);
			String reply = new WebApp().call("MigrationMgmt", "lastSystemReleaseNotes");
			String revisions = "";
			Matcher m = Pattern.compile("\\{date:\"\\d\\d \\w{3}, \\d{4} \\d\\d:\\d\\d [AP]M\",message:\"[^\"]*\",revision:(\\d+)\\}").matcher(reply);
			while (m.find())
				revisions += m.group(1) + " ";
			// Ten notes newest first with the blank revision 7 skipped: 12 down to 8, then 6 down
			// to 2, so revision 1 falls off.
			assertEquals(reply, "12 11 10 9 8 6 5 4 3 2 ", revisions);
			// The newline in revision 12's message becomes <br>.
			assertTrue(reply, reply.contains("message:\"note 12<br>second line\""));
		} finally {
			SVNFileUtil.deleteAll(repository, true);
		}
	}
}
