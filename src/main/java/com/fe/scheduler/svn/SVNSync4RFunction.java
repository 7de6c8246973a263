/*
 * Keeps a local Subversion working copy of R scripts and uses it to save script text as ".r"
 * files, commit them, read their history and produce diffs, and fetches a script's contents
 * straight from the repository at a given revision. Both constructors run init, which builds the
 * shared client manager and reads the repository URL and local path from configuration, so every
 * other method depends on that state. Function names get the extension appended and are resolved
 * under the local path, which rejects names that escape it.
 */
package com.fe.scheduler.svn;

import com.fe.Config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNDiffClient;
import org.tmatesoft.svn.core.wc.SVNLogClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class SVNSync4RFunction {
	
	private Logger log = Logger.getLogger(SVNSync.class);
	
	/**
	 * Placeholder values only; init overwrites both this and the local path with configuration
	 * values during construction.
	 */
	private String svnurl = "svn://10.153.64.3/rfunctions";
	
	private String local = "C:\\temp_repotest1\\rfunctions";
	
	/**
	 * Appended to every function name before it is resolved locally or looked up in the
	 * repository.
	 */
	private static String FILE_EXTENSIION=".r";

	private File dstPath = null;

	public SVNSync4RFunction(String user, String password) {
		init(user, password);
	}
	
	/**
	 * Protocol factories are registered before the client manager is created so that later URLs of
	 * the supported schemes can be opened.
	 */
	private void init(String user, String password) {
		setupLibrary();
		cm = SVNClientManager.newInstance(SVNWCUtil.createDefaultOptions(true), user,
				password);
		svnurl = Config.getString("svn_url_r");
		local = Config.getString("svn_local_path_r");
		dstPath = new File(local);
	}


	public SVNSync4RFunction() {
		init(Config.getString("svn_user"),Config.getString("svn_pwd"));
	}

	/**
	 * Shared by all operations and set only by init, so methods must not be called before
	 * construction finishes.
	 */
	SVNClientManager cm = null;

	/**
	 * Ensures a working copy exists, overwrites the function's file with the given content,
	 * schedules it for add when unversioned, and commits just that file; any exception is printed
	 * and rethrown.
	 */
	public void syncRFunction(String fileName,String content,String commitMessage) throws Exception {
		try {
			SVNURL svnurl = SVNURL.parseURIEncoded(this.svnurl);

			SVNUpdateClient updateClient = cm.getUpdateClient();

			// Checkout happens only when the directory is not yet a working copy; an existing copy
			// is reused without being updated first.
			if (!SVNWCUtil.isVersionedDirectory(dstPath)) {
				updateClient.doCheckout(svnurl, dstPath, SVNRevision.UNDEFINED,
						SVNRevision.HEAD, true);
				updateClient.doUpdate(dstPath, SVNRevision.HEAD, true);
			} else {
				log.debug("~~~~~~" + dstPath.getPath()
						+ " it is already working copy....");
			}
			BufferedReader reader = new BufferedReader(new StringReader(content));  
			File rFile = resolveLocalFile(fileName+FILE_EXTENSIION);
			BufferedWriter writer = new BufferedWriter(new FileWriter(rFile));  
			String line = null;  
			// readLine splits on "\n", "\r" or "\r\n" and the loop re-terminates every line with
			// "\n", so "a\r\nb" is written as "a\nb\n".
			while ((line = reader.readLine()) != null) {  
					if (line != null && line.equals("")) {
						writer.write(line + "\n");
					}
					if (line != null && !line.equals("")) {
						writer.write(line + "\n");
					}
			}
			writer.close();
			reader.close();
			SVNWCClient wcClient = cm.getWCClient(); 
			try{
				// Probing with doInfo decides whether the file needs adding: the add is triggered
				// only when the error message contains the not-versioned text.
				wcClient.doInfo(rFile, SVNRevision.HEAD);
			}catch(SVNException se){
				if(se.getMessage().contains("is not under version control")){
					wcClient.doAdd(rFile, false, false, false, true);
					log.debug("~~~~~ file:"+rFile+" is not under version control");
				}else{
					log.debug("~~~~~ file:"+rFile+" is under version control");
				}
			}
			
			cm.getCommitClient().doCommit(new File[]{rFile}, false,
					commitMessage, false, true);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns null when the local file is missing; otherwise returns up to 50 log entries from
	 * revision 0 to HEAD, pegged at revision 0.
	 */
	public Vector<SVNLogEntry> log(String fileName) throws Exception{
		 
		File file = resolveLocalFile(fileName+FILE_EXTENSIION);
		Vector<SVNLogEntry> v = null;
		if(file.exists()){
			SVNLogClient logClient = cm.getLogClient();
			long limit = 50;
			LogEntryHandler ch = new LogEntryHandler();
			
			logClient.doLog(new File[]{file}, SVNRevision.create(0),
					SVNRevision.create(0), SVNRevision.HEAD, true, true, limit,ch);
			 
			// The handler fills its vector asynchronously from this method's point of view, so the
			// call waits, checking every 100 ms, until a non-null vector appears.
			while(ch.getLogMessages()==null){
				Thread.sleep(100);
			}
		
			v=ch.getLogMessages();
			Thread.sleep(100);
		}
		return v;
	}
	
	/**
	 * Fetches a single log entry for the repository root URL rather than for any one file.
	 */
	public Vector<SVNDirEntry> logTest() throws Exception{
		SVNLogClient logClient = cm.getLogClient();
		
		LogEntryHandler ch = new LogEntryHandler();
		
		logClient.doLog(SVNURL.parseURIEncoded(svnurl), new String[0], SVNRevision.create(0),
				SVNRevision.create(0), SVNRevision.HEAD, true, true,1L, ch);
		
		while(ch.getLogMessages()==null){
			Thread.sleep(100);
		}
	
		Vector v=ch.getLogMessages();
		Thread.sleep(100);
		return v;
	}
	
	/**
	 * Requests up to three log entries between the file's previous and committed revisions and,
	 * when at least two come back, diffs the file from the first entry's revision to the second's;
	 * returns null if the file is missing or fewer than two entries arrive.
	 */
	public String lastDiff(String fileName) throws Exception{
		String diffText = null; 
		File file = resolveLocalFile(fileName+FILE_EXTENSIION);
		if(file.exists()){
			SVNLogClient logClient = cm.getLogClient();
			long limit = 3;
			LogEntryHandler ch = new LogEntryHandler();
			
			logClient.doLog(new File[]{file}, SVNRevision.PREVIOUS,
					SVNRevision.COMMITTED, true, true, limit,ch);
			while(ch.getLogMessages()==null){
				Thread.sleep(100);
			}
		
			Vector<SVNLogEntry> v=ch.getLogMessages();
			Thread.sleep(300);
			
			System.out.println("rev:v:"+v);
			
			if(v.size()>=2){
				
				SVNDiffClient diffClient = cm.getDiffClient();
				
			 	SVNLogEntry e1 = v.get(0);
			 	SVNLogEntry e2 = v.get(1);
			 	System.out.println("rev:entry1:"+e1.getRevision()+" entry2:"+e2.getRevision());
			 	ByteArrayOutputStream out = new ByteArrayOutputStream();
			 	diffClient.doDiff(file, SVNRevision.create(e1.getRevision()), SVNRevision.create(e1.getRevision()), SVNRevision.create(e2.getRevision()), true, false, out);
						
			 	diffText = out.toString();
			}
		}
		return diffText;
	}
	
	/**
	 * Diffs revision v1 against v2 of the local file, pegged at v1; returns null rather than
	 * throwing when the file is missing.
	 */
	public String diff(String fileName,long v1,long v2) throws Exception{
		String diffText = null; 
		File file = resolveLocalFile(fileName+FILE_EXTENSIION);
		if(file.exists()){				
				SVNDiffClient diffClient = cm.getDiffClient();
 	 		 
			 	ByteArrayOutputStream out = new ByteArrayOutputStream();
			 	diffClient.doDiff(file, SVNRevision.create(v1), SVNRevision.create(v1), SVNRevision.create(v2), true, false, out);
			 	diffText = out.toString();
			 	
		}
		return diffText;
	}
	
	
	/**
	 * Compares revision v1 with HEAD and, unlike diff, throws when the local file is missing.
	 */
	public String diffWC(String fileName,long v1) throws Exception{
		String diffText = null; 
		File file = resolveLocalFile(fileName+FILE_EXTENSIION);
		if(file.exists()){				
				SVNDiffClient diffClient = cm.getDiffClient();
 	 		 
			 	ByteArrayOutputStream out = new ByteArrayOutputStream();
			 	diffClient.doDiff(file, SVNRevision.create(v1), SVNRevision.create(v1), SVNRevision.HEAD, true, false, out);
			 	diffText = out.toString();
			 	return diffText;
		}else{
			throw new Exception("File:"+file.getPath()+ " doesn't exist");
		}
	}
	/**
	 * Reads directly from the repository, not the working copy; the existence check uses -1,
	 * meaning the latest revision, while the contents come from rev.
	 */
	public String getScript(String RFunctioName,long rev) throws Exception{
		String fileName = RFunctioName+FILE_EXTENSIION;
		SVNRepository repository = cm.createRepository(SVNURL.parseURIEncoded(svnurl), false);
		SVNNodeKind nodeKind = repository.checkPath(fileName, -1);
		if (nodeKind == SVNNodeKind.NONE) {
		    throw new Exception("There is no entry at '" + svnurl + "'.");
		  } else if (nodeKind == SVNNodeKind.DIR) {
		    throw new Exception("The entry at '" + svnurl + "' is a directory while a file was expected.");
		  }
		SVNProperties fileProperties = new SVNProperties();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		repository.getFile(fileName, rev, fileProperties, baos);
		String mimeType = (String) fileProperties.asMap().get(SVNProperty.MIME_TYPE);
		boolean isTextType = SVNProperty.isTextMimeType(mimeType);
		String str = null;
		// Non-text content yields null instead of a string.
		if (isTextType) {
		   str = baos.toString();
		 } else {
		   System.out.println("Not a text file.");
		 }		
		return str;
	}
	
	/**
	 * Builds the path from the local directory and the name and rejects any name whose canonical
	 * form lands outside that directory, so "../x.r" raises an IOException; the non-canonical file
	 * is returned.
	 */
	private File resolveLocalFile(String name) throws IOException {
		// Appending the separator only when missing keeps base plus name from merging the last
		// directory and the file name.
		String base = local.endsWith(File.separator)?local:local+File.separator;
		File baseDir = new File(base).getCanonicalFile();
		File f = new File(base+name);
		if (!f.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
			throw new IOException("Invalid file name: " + name);
		}
		return f;
	}

	/**
	 * Registers the DAV (http/https), svn and file repository access factories; each construction
	 * repeats this.
	 */
	private static void setupLibrary() {
		DAVRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		FSRepositoryFactory.setup();
	}

}
