/*
 * SQL Server binding of RFunctionDB in which only getTags reaches the database. getTags reads
 * every row of the table that getTagTable() names, sorted by tagname, and returns them as a Vector
 * of column-name maps. Every other method throws UnsupportedOperationException on any call,
 * whatever its arguments. Code that holds this class can therefore use it only for the tag list.
 */
package com.fe.db.sqlserver;

import com.fe.data.PeerPackage;
import com.fe.db.RFunctionDB;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.apache.commons.dbutils.BasicRowProcessor;

public class RFunctionDBSQL extends RFunctionDB {

	public Map getRFunction(int functionId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getRFunctions(Vector functionIds) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map getRFunction(String name) throws Exception {
		throw new UnsupportedOperationException();
	}

	public String getFolderName(int folderId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listRFunctions() throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listRFunctions(String folderNames) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateFunctionOrder( int[] ids) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateFolderOrder( int[] ids) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listAllRFunctionNames() throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listAllRScriptNames(int folderId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List<Map> listOfFunctions(int folderId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listFunctionGroups() throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listOfFolders() throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listOfFolders(String folderNames) throws Exception {
		throw new UnsupportedOperationException();
	}

	public int getFolderID(String folderName) throws Exception {
		throw new UnsupportedOperationException();
	}

	public int createFunction(int folderId, String functionName, String description, int isClass) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void moveFolder(int folderId, String targetFolder) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateFunctionFolder(int scriptId,int groupId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void renameFolder(int id, String newName) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateLast2UsersTag(int id, int tagId) throws Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * The name from getTagTable() is placed into the SQL as a bare table name. Each row becomes a
	 * map from a fresh BasicRowProcessor, and a table with no rows gives an empty Vector.
	 */
	public Vector getTags() throws Exception {
		Vector vec = new Vector();
		PreparedStatement pstmt = connection().prepareStatement("select * FROM "+getTagTable()+" ORDER BY tagname");
		ResultSet rs = pstmt.executeQuery();
		while(rs.next()) {
			vec.add(new BasicRowProcessor().toMap(rs));
		}
		rs.close();
		pstmt.close();
		return vec;
	}

	public Vector getTagIds4Function(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateTagIds4Function(int id, Vector tagIds,int operation) throws Exception {
		throw new UnsupportedOperationException();
	}

	public int addIfTagNotExist(String tag) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void addTagIds4Function(int id, int tagId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void removeTagIds4Function(int id, int tagId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateLock(int id, String loggedInUsr) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void setGroupOrder(Vector groupIds) throws Exception {
		throw new UnsupportedOperationException();
	}

	public int createFolder(String folderName, String description) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void removeFolder(int folderId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateFunctionDeleted(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Vector getFollowers(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void followFunction(int id, String usr) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void unFollowFunction(int id, String usr) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void renameFunction(int id, String oldName, String newName) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void deleteFunction(int id) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateWikiDone(int id, int wikiDone) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map getAllFunctionNamesID(String filename) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List autoCompleteFunctions(String term) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updatedOwnerIDNow(int id, int ownerId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map getPackageInfo(String packageName) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List getDefaultHierarchyDependsIds(String packageName) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List listRelatedFolderIds(int folderId) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateRelatedFolderIds(int folderId,List<Integer> relatedFolderIds) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void addTag4Package(int packageId,int[] tagIds,boolean remove) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void addNotificationTag4Package(int packageId,int[] tagIds,boolean remove) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void removeTag4Package(int packageId,int[] tagIds) throws Exception {
		throw new UnsupportedOperationException();
	}

	public boolean updatePeerPackage(String peerName, ArrayList<PeerPackage> packages) throws Exception {
		throw new UnsupportedOperationException();
	}

	public Map getRFunctionForScriptFile( String scriptFileName ) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void updateTagIds4Folder(int function_id, List tagIds, int operation, String followTags) throws Exception {
		throw new UnsupportedOperationException();
	}

	public ArrayList getTagIds4Folder(int function_id, String followTags) throws Exception {
		throw new UnsupportedOperationException();
	}

	public List getThemeTags4Folder(int folderId) throws Exception {
		throw new UnsupportedOperationException();
	}

}
