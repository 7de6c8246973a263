/*
 * Binds the shared tag logic of AbstractTeamOrgDB to function tables and declares the abstract
 * storage contract for R functions and their folders, tags, followers, locks, packages and peer
 * packages. The four table getters fix the names from which the inherited SQL is built.
 */
package com.fe.db;

import com.fe.data.PeerPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class RFunctionDB extends AbstractTeamOrgDB {
	
	/**
	 * Function type codes for normal, class and method functions.
	 */
	public static final int FUNCTION_TYPE_NORMAL = 0;
	public static final int FUNCTION_TYPE_CLASS = 1;
	public static final int FUNCTION_TYPE_METHOD = 2;
	
	public String getTagTable() {
		// The trailing space does no harm, because in every inherited query the name is followed
		// by more SQL text that begins with a space.
		return "tags ";
	}
	public String getTagItemTable() {
		return "function_tags";
	}
	public String getTagItemId(){
		// Both link tables key their rows by this function_id column.
		return "function_id";
		
	}
	public String getTagItemFollowTable() {
		return "function_followtags";
	}
	         
    public abstract Map getRFunction(int functionId) throws Exception ;
    public abstract Vector getRFunctions(Vector functionIds) throws Exception;
    public abstract Map getRFunction(String name) throws Exception ;    
    public abstract String getFolderName(int folderId) throws Exception;
    public abstract List listRFunctions() throws Exception ;     
    public abstract List listRFunctions(String folderNames) throws Exception ;  
    public abstract void updateFunctionOrder( int[] ids) throws Exception;    
    public abstract void updateFolderOrder( int[] ids) throws Exception;
    
    public abstract List listAllRFunctionNames() throws Exception ;    
    public abstract List listAllRScriptNames(int folderId) throws Exception ;    
    public abstract List<Map> listOfFunctions(int folderId) throws Exception ;  
    public abstract List listFunctionGroups() throws Exception ; 
    
    public abstract List listOfFolders() throws Exception ;     
    public abstract List listOfFolders(String folderNames) throws Exception ;   
	    
    public abstract int getFolderID(String folderName)throws Exception;
    public abstract int createFunction(int folderId, String functionName, String description, int isClass)throws Exception;
    public abstract void moveFolder(int folderId, String targetFolder) throws Exception;
    public abstract void updateFunctionFolder(int scriptId,int groupId) throws Exception;
    public abstract void renameFolder(int id, String newName) throws Exception;
    public abstract void updateLast2UsersTag(int id, int tagId) throws Exception;
    
    /**
     * Redeclaring getTags as abstract overrides the inherited concrete version, so every concrete
     * subclass must supply its own.
     */
    public abstract Vector getTags() throws Exception ;  
    public abstract Vector getTagIds4Function(int id) throws Exception;       	
    /**
     * Declared separately from the inherited updateTagIds4Item, even though it has the same
     * parameter shape.
     */
    public abstract void updateTagIds4Function(int id, Vector tagIds,int operation) throws Exception;
    public abstract int addIfTagNotExist(String tag) throws Exception;    
    public abstract void addTagIds4Function(int id, int tagId) throws Exception;    
    public abstract void removeTagIds4Function(int id, int tagId) throws Exception; 
    
    public abstract void updateLock(int id, String loggedInUsr) throws Exception;
    public abstract void setGroupOrder(Vector groupIds) throws Exception;
    
    public abstract int createFolder(String folderName, String description)throws Exception;
    public abstract void removeFolder(int folderId) throws Exception;
    public abstract void updateFunctionDeleted(int id) throws Exception;
    
    public abstract Vector getFollowers(int id) throws Exception; 
    public abstract void followFunction(int id, String usr) throws Exception;
    public abstract void unFollowFunction(int id, String usr) throws Exception;
    public abstract void renameFunction(int id, String oldName, String newName) throws Exception;
    
    public abstract void deleteFunction(int id) throws Exception;
    public abstract void updateWikiDone(int id, int wikiDone) throws Exception ;
    
	public abstract Map getAllFunctionNamesID(String filename) throws Exception;
	
	public abstract List autoCompleteFunctions(String term) throws Exception;
	
	public abstract void updatedOwnerIDNow(int id, int ownerId) throws Exception;
	
	public abstract Map getPackageInfo(String packageName) throws Exception;
	public abstract List getDefaultHierarchyDependsIds(String packageName) throws Exception;
	
	public abstract List listRelatedFolderIds(int folderId) throws Exception;
	public abstract void updateRelatedFolderIds(int folderId,List<Integer> relatedFolderIds) throws Exception;
	public abstract void addTag4Package(int packageId,int[] tagIds,boolean remove) throws Exception;
	public abstract void addNotificationTag4Package(int packageId,int[] tagIds,boolean remove) throws Exception;
	public abstract void removeTag4Package(int packageId,int[] tagIds) throws Exception;
	/**
	 * Takes the whole package list for one peer name and returns a boolean whose meaning each
	 * implementation defines.
	 */
	public abstract boolean updatePeerPackage(String peerName, ArrayList<PeerPackage> packages) throws Exception ;
	public abstract Map getRFunctionForScriptFile( String scriptFileName ) throws Exception ;

	/**
	 * followTags is passed as a String, and the same parameter appears on getTagIds4Folder.
	 */
	public abstract void updateTagIds4Folder(int function_id, List tagIds, int operation, String followTags) throws Exception;	
	public abstract ArrayList getTagIds4Folder(int function_id, String followTags) throws Exception;		
	public abstract List getThemeTags4Folder(int folderId) throws Exception;

}
