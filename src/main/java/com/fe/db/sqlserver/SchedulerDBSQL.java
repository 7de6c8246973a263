/*
 * SQL Server binding of SchedulerDB in which only the execution-plan log reaches the database.
 * addSchedulerExeLogs writes one line of a run to scheduler_exe_logs, and getSchedulerExeLogs
 * reads back all lines of that run. A run is identified by the pair of scheduler id and qlog id,
 * stored in the scheduler_id and trigger_time columns, so both methods must be given the same pair
 * for the lines to match. Every other method throws UnsupportedOperationException on any call.
 */
package com.fe.db.sqlserver;

import com.fe.data.SchedulerTrigger;
import com.fe.db.SchedulerDB;
import com.fe.svn.SVNSchedulerCommitInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.apache.commons.dbutils.BasicRowProcessor;

public class SchedulerDBSQL extends SchedulerDB {

	public List listScheduler() throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listScheduler(String folderUid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listScheduler(String uid, List<String> uids) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listTrashedScheduler() throws Exception {
		throw new UnsupportedOperationException();
	}

	public List searchScheduler(String uid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listAllTasksByUID(String uid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map listSchedulerItem(long id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List searchScheduler(String title, int limit) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listOfFolders(String uid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listofMyFolders(List<String> folders) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getFolderTaskUID(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateTaskFolder(int schId, int folderTag) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void fixSchBrokenFolders() throws Exception {
		throw new UnsupportedOperationException();
	}

	public void moveItemToRootOrGroup(int id, String type, int moveToFolder) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void renameFolder(int id, String name) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void renameFolder(String uid, String name, String newName) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void deleteFolder(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public long addFolder(String name, String owner) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void deleteScheduler(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void putBackScheduler(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map getScheduler(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public int addSchedulerLog(int id, Date start, Date end, String user, String comment, String status) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateSchedulerLogMsg(int id, String msg) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listOfQueueLogs(String status, long maxRows) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listOfQueueLogs(String status, long maxRows, String uids) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listOfHistoryQueueLogs(long logId, String status) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listOfHistoryQueueLogs(long logId, String status, String uids) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listOfLast15Logs(long schId, int maxRowCount) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void removeQueueLogs(long status) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void removeQueueLog(long id, int qid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateQueueLogStatus(int logId, String status) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getHostName() throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateQueueLog(Collection jobs, Vector peers) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateExecutedCodeQLog(int id, long qlogId, String msg) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List getLast15Logs(int id ) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getLogMessages(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public int toggleActive(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public SVNSchedulerCommitInfo addOrUpdateScheduler(int id, Map<String, String> pars, String content, String login, String comment) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void indexAllSchedulerTasks() throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateServerStartEnd(int id, long qlogId, Date start, Date end) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listDependencyList(String startTime, Date endTime) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getPeersList() throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updatePeersNotes(String serverName, String login, String note, String lastEditor) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updatePeersLastOnline(String server, long dateInLongFormat) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updatePeersToggle(String uid, int status, String login) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getPeersData() throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updatePeersList(String login) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void removeQueueLogs(long id, String dbName) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map getQueueLog(int id, long qid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getAssociatedPeers(String uid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getAssoAvailablePeers(String uid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getPeerFriendlyName(String checkBoxName) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getAllPeerAssociation() throws Exception {
		throw new UnsupportedOperationException();
	}

	public void setAssociatedPeers(String uid, Vector k) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void reAssociatePeers(String[] allTaskUIDs, String[] allNewPeers) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getLastSuccessfulQLogs(Vector uids) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map getLastSuccessfulQLog(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List folderTasks(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void moveTasks(String oldNamespace, int input, String newNamespace, int folderId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public int addRScript(String code, String msg, int y) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map getRScript(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void addRScriptLog(int fid, String msg, String err, Date date, Date date2, String isCompleted) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector rScriptLast5Logs() throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map listOfQueueLog(int id, long qid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateHostAndStarted(int id, long qid, Date date, String hostName) throws Exception {
		throw new UnsupportedOperationException();
	}

	public ArrayList<Integer> moveItems(String oldNamespace, String srcUid, String desUid, String oldUid, String newUid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateCallingAnotherScript(int id, int fid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void addPeerTaskuid(String peer, String svnUid, String serverId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void deletePeerTaskuid(String peer, String svnUid, String id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void setGroupOrder(Vector groups) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getGroupOrder() throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getAllGroups() throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getActiveGroups() throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getGroups(String login) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void addSchedulerExeLogs(int id, long qlogId, Date date, String msg, int status) throws Exception {
		// qlogId is stored in trigger_time, the column getSchedulerExeLogs filters on with its
		// qid. date is stored in logged_time.
		PreparedStatement stmt = connection().prepareStatement("INSERT INTO scheduler_exe_logs (scheduler_id, trigger_time, logged_time, msg, status) VALUES (?,?,?,?,?)");
		stmt.setInt(1, id);
		stmt.setLong(2, qlogId);
		// date keeps its milliseconds in the Timestamp. A null date throws NullPointerException
		// here, before the insert runs.
		stmt.setTimestamp(3, new java.sql.Timestamp(date.getTime()));
		stmt.setString(4, msg);
		stmt.setInt(5, status);
		stmt.executeUpdate();
		stmt.close();
	}

	/** The execution-plan log lines of one run, oldest first, as maps keyed by column name. */
	public Vector getSchedulerExeLogs(int id, long qid) throws Exception {
		// Rows come back in id order. A pair with no lines gives an empty Vector, and one
		// BasicRowProcessor converts every row.
		PreparedStatement stmt = connection().prepareStatement("SELECT * FROM scheduler_exe_logs WHERE scheduler_id=? AND trigger_time=? ORDER BY id");
		stmt.setInt(1, id);
		stmt.setLong(2, qid);
		ResultSet rs = stmt.executeQuery();
		Vector logs = new Vector();
		BasicRowProcessor rp = new BasicRowProcessor();
		while (rs.next()) {
			logs.add(rp.toMap(rs));
		}
		rs.close();
		stmt.close();
		return logs;
	}

	public void updateQueueNullStatus(int id, long qid, String hostName) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getTriggerData(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void setTriggerData(int id, SchedulerTrigger[] triggers) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map getOneRowTriggerData(long schUid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void addPeerThreadStatus(String peer, String uid, String previousStatus, int threadId, int ownerId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void removePeerThreadStatus(String uid, int threadId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void removeAllPeerThreadStatus(String uid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getAvailablePeers(String peer, String uid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public long getMaxDurationInLast50Exec(int sid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public long getTimeoutCriteriaInMs(String takeUid, int threadId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map getSVNUser(String login) throws Exception {
		throw new UnsupportedOperationException();
	}

	public int addIfTagNotExist(String string) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void addTagIds4Task(int schuid, int tagId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public boolean isNameExisting(String uid, int level) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map getDBLogSummary(String phone) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getDataLogHistory(int cid, long logId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public boolean updateAlertType(String phone, int pushRVN) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getErrorMessage(int schuid, long qlogId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getErrorMessageEvenNull(int id, long qid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map getTaskEventActions(int schuid, long qlogId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void pushAlarmMessage(String status) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List getDependsThis(int schuid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void purgeScheduler(int schuid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void addEditLogs(int schuid, String modifiedBy, String comment) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List getEditLogs(int schuid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getInjectCode4QLog(String engine) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateTimeoutSettings(Map settings) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map getTimeoutSettings() throws Exception {
		throw new UnsupportedOperationException();
	}

	public ArrayList getLast10minuteSuspectedFailure() throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateResponseCode(int id, long qlogId, int tatErrorCode) throws Exception {
		throw new UnsupportedOperationException();
	}

	public ArrayList getPeersList4Engine(List<String> peers) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getConsoleMsg(int id, long qlogId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List getSingleColData(String sqlUid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void userPrefSaveOrUpdate(String user, String name, String val) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map userPrefGetAll(String user) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String userPrefGetValue(String user, String name) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List getAutoCompleteXHR(String typed) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getOwnerTheme(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateWikiDone(int id, int version) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List getFailedLast2Days(String user) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List getLast50PeerActHistory(String peer) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List getLast50TaskActHistory(String uid) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateQueueLogStatus(int id, long qid, String error) throws Exception {
		throw new UnsupportedOperationException();
	}

	public boolean execLogsRepcodeExist(int id, long qid, int i) throws Exception {
		throw new UnsupportedOperationException();
	}

	public boolean isAnyExecLogsInLast3Mins(int id, long qid) throws Exception {
		throw new UnsupportedOperationException();
	}

}
