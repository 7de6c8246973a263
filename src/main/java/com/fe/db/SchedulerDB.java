/*
 * Declares the storage operations the scheduler depends on as abstract methods that a
 * database-specific subclass must implement. They cover tasks and their folders, queue logs for
 * each run, peers and their task links, triggers, tags, edit logs and user preferences. Callers
 * hold only this type; in the shown code SuperDB.getSchedulerDB returns the SQL Server subclass. A
 * single run is addressed by a pair of a task id (int) and a queue-log id (long). Most results are
 * raw List, Map or Vector, so callers cast the elements themselves, and the only concrete code
 * returns fixed tag table and column names.
 */
package com.fe.db;

import com.fe.data.SchedulerTrigger;
import com.fe.svn.SVNSchedulerCommitInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Every abstract method here declares throws Exception, so callers must catch or rethrow a general
 * Exception even for plain reads; a subclass may declare fewer checked exceptions but cannot add
 * broader ones.
 */
public abstract class SchedulerDB extends AbstractTeamOrgDB {
    /**
     * The three listScheduler overloads differ only in their filter arguments: none, a folder uid,
     * or a uid with a list of uids. Java picks the overload by argument count and types, so a call
     * with a single String always resolves to the folder-uid version.
     */
    public abstract List listScheduler() throws Exception;
    public abstract List listScheduler(String folderUid) throws Exception;
    public abstract List listScheduler(String uid, List<String> uids) throws Exception;
    public abstract List listTrashedScheduler() throws Exception;
    /**
     * Overloaded by arity with the title search below: one String selects this uid search, and a
     * String with an int limit selects the title search.
     */
    public abstract List searchScheduler(String uid) throws Exception;
    public abstract List listAllTasksByUID(String uid) throws Exception;
    /**
     * Takes the task id as a long, while getScheduler takes an int; an int argument widens to long
     * here without a cast, but a long passed to getScheduler needs an explicit cast that keeps
     * only the low 32 bits.
     */
    public abstract Map listSchedulerItem(long id) throws Exception;
    public abstract List searchScheduler(String title, int limit) throws Exception;
    public abstract List listOfFolders(String uid) throws Exception;
    public abstract List listofMyFolders(List<String> folders) throws Exception;
    public abstract String getFolderTaskUID(int id) throws Exception;
    public abstract void updateTaskFolder(int schId, int folderTag) throws Exception;
    public abstract void fixSchBrokenFolders() throws Exception;
    public abstract void moveItemToRootOrGroup(int id, String type, int moveToFolder) throws Exception;
    public abstract void renameFolder(int id, String name) throws Exception;
    /**
     * Overloads renameFolder: the other form finds the folder by its int id, and this one by a uid
     * together with the current and new names.
     */
    public abstract void renameFolder(String uid, String name, String newName)throws Exception;
    public abstract void deleteFolder(int id) throws Exception;
    /**
     * Returns the new folder's key as a long, while updateTaskFolder, renameFolder and
     * deleteFolder take folder ids as int. Narrowing the result with a cast keeps only its low 32
     * bits, so a key above Integer.MAX_VALUE would not survive.
     */
    public abstract long addFolder(String name, String owner) throws Exception;
    public abstract void deleteScheduler(int id) throws Exception;
    public abstract void putBackScheduler(int id) throws Exception;
    public abstract Map getScheduler(int id) throws Exception;
    public abstract int addSchedulerLog(int id, Date start, Date end, String user, String comment, String status) throws Exception;
    public abstract void updateSchedulerLogMsg(int id, String msg) throws Exception;
    /**
     * Each queue-log listing comes in two overloads. The longer one narrows by uids passed as a
     * single String, not as a List as in listScheduler, so the caller must build that String in
     * whatever form the implementing subclass expects.
     */
    public abstract List listOfQueueLogs(String status, long maxRows) throws Exception;
    public abstract List listOfQueueLogs(String status, long maxRows, String uids) throws Exception;
    public abstract List listOfHistoryQueueLogs(long logId, String status) throws Exception;
    public abstract List listOfHistoryQueueLogs(long logId, String status, String uids) throws Exception;
    public abstract List listOfLast15Logs(long schId, int maxRowCount)throws Exception;
    public abstract void removeQueueLogs(long status) throws Exception;
    public abstract void removeQueueLog(long id, int qid) throws Exception;
    /**
     * Overloaded later by a three-argument form that addresses the log by task id and queue-log id
     * and passes error text; Java selects between them by argument count.
     */
    public abstract void updateQueueLogStatus(int logId, String status) throws Exception;
    public abstract String getHostName() throws Exception;
    //--schedulerEngine engine
    public abstract void updateQueueLog(Collection jobs, Vector peers)throws Exception;
    public abstract void updateExecutedCodeQLog(int id, long qlogId, String msg) throws Exception;
    public abstract List getLast15Logs(int id ) throws Exception;
    public abstract String getLogMessages(int id) throws Exception;
    public abstract int toggleActive(int id) throws Exception;
    /**
     * The only method that returns SVNSchedulerCommitInfo, so a caller gets that object back from
     * each add or update. The parameters are passed as a Map<String, String> together with the
     * content, login and comment strings.
     */
    public abstract SVNSchedulerCommitInfo addOrUpdateScheduler(int id, Map<String, String> pars, String content, String login, String comment) throws Exception;
    public abstract void indexAllSchedulerTasks() throws Exception;
    public abstract void updateServerStartEnd(int id, long qlogId, Date start, Date end) throws Exception;
    public abstract List listDependencyList(String startTime, Date endTime) throws Exception;
    /**
     * The peer lookups return raw Vectors, and getPeersList4Engine further down returns a raw
     * ArrayList, so none of these signatures fixes the element type and each caller must cast to
     * the element type the subclass stores.
     */
    public abstract Vector getPeersList() throws Exception;
    public abstract void updatePeersNotes(String serverName, String login, String note, String lastEditor) throws Exception;
    public abstract void updatePeersLastOnline(String server, long dateInLongFormat) throws Exception;
    public abstract void updatePeersToggle(String uid, int status, String login)throws Exception;
    public abstract Vector getPeersData() throws Exception;
    public abstract void updatePeersList(String login) throws Exception;
    public abstract void removeQueueLogs(long id, String dbName) throws Exception;
    public abstract Map getQueueLog(int id, long qid) throws Exception;
    public abstract Vector getAssociatedPeers(String uid) throws Exception;
    public abstract Vector getAssoAvailablePeers(String uid) throws Exception;
    public abstract String getPeerFriendlyName(String checkBoxName) throws Exception;
    public abstract Vector getAllPeerAssociation() throws Exception;
    public abstract void setAssociatedPeers(String uid, Vector k) throws Exception;
    public abstract void reAssociatePeers(String[] allTaskUIDs, String[] allNewPeers)throws Exception;
    public abstract Vector getLastSuccessfulQLogs(Vector uids) throws Exception;
    public abstract Map getLastSuccessfulQLog(int id) throws Exception;

    public abstract List folderTasks(int id) throws Exception;
    public abstract void moveTasks(String oldNamespace, int input, String newNamespace, int folderId) throws Exception;
    public abstract int addRScript(String code, String msg, int y) throws Exception;
    public abstract Map getRScript(int id) throws Exception;
    public abstract void addRScriptLog(int fid, String msg, String err, Date date, Date date2, String isCompleted)throws Exception;
    public abstract Vector rScriptLast5Logs() throws Exception;
    public abstract Map listOfQueueLog(int id, long qid) throws Exception;
    public abstract void updateHostAndStarted(int id, long qid, Date date, String hostName)throws Exception;
    /**
     * Returns ArrayList<Integer>, one of the few results here with a declared element type, so
     * callers can read the Integers without casting.
     */
    public abstract ArrayList<Integer> moveItems(String oldNamespace, String srcUid, String desUid, String oldUid, String newUid) throws Exception;
    public abstract void updateCallingAnotherScript(int id, int fid) throws Exception;
    public abstract void addPeerTaskuid(String peer, String svnUid, String serverId)throws Exception;
    public abstract void deletePeerTaskuid(String peer, String svnUid, String id)throws Exception;
    public abstract void setGroupOrder(Vector groups)throws Exception;
    public abstract Vector getGroupOrder()throws Exception;
    public abstract Vector getAllGroups()throws Exception;
    public abstract Vector getActiveGroups()throws Exception;
    public abstract Vector getGroups(String login)throws Exception;

    /**
     * Both flags are public static but not final: any code can reassign them, and they are not
     * compile-time constants, so they cannot be used as case labels in a switch.
     */
    public static int REMOVE_BEFORE_UPDATE = 1;
    public static int DONT_REMOVE_BEFORE_UPDATE = 2;
    public abstract void addSchedulerExeLogs(int id, long qlogId, Date date, String msg, int status)throws Exception;
    public abstract Vector getSchedulerExeLogs(int id, long qid) throws Exception;
    public abstract void updateQueueNullStatus(int id, long qid, String hostName) throws Exception;
    public abstract Vector getTriggerData(int id) throws Exception;
    /**
     * Triggers go in as a SchedulerTrigger array but getTriggerData returns a raw Vector, so a
     * round trip does not hand back the same array type.
     */
    public abstract void setTriggerData(int id, SchedulerTrigger[] triggers)throws Exception;
    public abstract Map getOneRowTriggerData(long schUid) throws Exception;
    public abstract void addPeerThreadStatus(String peer, String uid, String previousStatus, int threadId, int ownerId) throws Exception;
    public abstract void removePeerThreadStatus(String uid, int threadId) throws Exception;
    public abstract void removeAllPeerThreadStatus(String uid)throws Exception;
    public abstract Vector getAvailablePeers(String peer, String uid) throws Exception;
    public abstract long getMaxDurationInLast50Exec(int sid) throws Exception;
    public abstract long getTimeoutCriteriaInMs(String takeUid, int threadId) throws Exception;
    public abstract Map getSVNUser(String login) throws Exception;
    /**
     * Its int result has the same type as the tagId parameter of addTagIds4Task, so the two calls
     * can be chained without conversion.
     */
    public abstract int addIfTagNotExist(String string) throws Exception;
    public abstract void addTagIds4Task(int schuid, int tagId) throws Exception;
    public abstract boolean isNameExisting(String uid, int level) throws Exception;
    public abstract Map getDBLogSummary(String phone) throws Exception;
    public abstract Vector getDataLogHistory(int cid, long logId)throws Exception;
    public abstract boolean updateAlertType(String phone, int pushRVN)throws Exception;
    public abstract String getErrorMessage(int schuid, long qlogId) throws Exception;
    public abstract String getErrorMessageEvenNull(int id, long qid)throws Exception;
    public abstract Map getTaskEventActions(int schuid, long qlogId)throws Exception;
    public abstract void pushAlarmMessage(String status) throws Exception;
    public abstract List getDependsThis(int schuid) throws Exception;
    public abstract void purgeScheduler(int schuid) throws Exception;
    public abstract void addEditLogs(int schuid, String modifiedBy, String comment)throws Exception;
    public abstract List getEditLogs(int schuid) throws Exception;
    public abstract String getInjectCode4QLog(String engine)throws Exception;
    public abstract void updateTimeoutSettings(Map settings)throws Exception;
    public abstract Map getTimeoutSettings() throws Exception;
    public abstract ArrayList getLast10minuteSuspectedFailure() throws Exception;
    public abstract void updateResponseCode(int id, long qlogId, int tatErrorCode) throws Exception;
    public abstract ArrayList getPeersList4Engine(List<String> peers) throws Exception;
    public abstract String getConsoleMsg(int id, long qlogId) throws Exception;
    public abstract List getSingleColData(String sqlUid) throws Exception;
    public abstract void userPrefSaveOrUpdate(String user, String name, String val) throws Exception;
    public abstract Map userPrefGetAll(String user) throws Exception;
    public abstract String userPrefGetValue(String user, String name) throws Exception;
    public abstract List getAutoCompleteXHR(String typed)throws Exception;
    public abstract String getOwnerTheme(int id) throws Exception;
    public abstract void updateWikiDone(int id, int version) throws Exception;
    public abstract List getFailedLast2Days(String user)throws Exception;
    public abstract List getLast50PeerActHistory(String peer) throws Exception;
    public abstract List getLast50TaskActHistory(String uid)throws Exception;
    public abstract void updateQueueLogStatus(int id, long qid, String error)throws Exception;
    public abstract boolean execLogsRepcodeExist(int id, long qid, int i) throws Exception;
    public abstract boolean isAnyExecLogsInLast3Mins(int id, long qid)throws Exception;
    
    /**
     * These getters are instance methods rather than static, so a subclass can override any of
     * them to run the same tag logic against other table or column names.
     */
    public String getTagTable() {return "tags ";}
    public String getTagItemTable() {return "scheduler_tags";}
    public String getTagItemId() {return "scheduler_id"; }
    public String getTagItemFollowTable() {return "scheduler_followtags";}
}
