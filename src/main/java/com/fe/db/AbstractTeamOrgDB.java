/*
 * Shared tag storage for item types that link to tags. Subclasses name a tag table, an item-to-tag
 * link table, a follow-link table and the item id column, and every query is built by
 * concatenating those names into SQL. Reads return rows as maps or as lists of tag ids and names,
 * and writes replace or remove link rows. Tags whose names start with 'usr' count as user tags and
 * survive bulk replacement, while names starting with 'thm-' are theme tags whose prefix is
 * stripped on read. Two methods read a fixed team organization table instead of the subclass
 * tables.
 */
package com.fe.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.dbutils.BasicRowProcessor;

public abstract class AbstractTeamOrgDB extends SuperDB {

	/**
	 * The name is pasted into SQL as is, so it must be a valid table reference.
	 */
	public abstract String getTagTable();
	public abstract String getTagItemTable();
	/**
	 * Names the item id column that both link tables share; those tables must also have a tag_id
	 * column.
	 */
	public abstract String getTagItemId();
	public abstract String getTagItemFollowTable();
	
	/**
	 * Every tag row, sorted by tagname, with each row converted to a map from column name to
	 * value.
	 */
	public Vector getTags() throws Exception {
		Vector vec = new Vector();
		PreparedStatement	pstmt = connection().prepareStatement("select * FROM "+getTagTable()+" ORDER BY tagname");
		ResultSet rs = pstmt.executeQuery();
		while(rs.next()) {
			vec.add(new BasicRowProcessor().toMap(rs));
		}
		rs.close();
		pstmt.close();

		return vec;
	}
	
	/**
	 * Builds one placeholder per name, so three names give "?,?,?". An empty array leaves the list
	 * null, skips the query and returns an empty Vector.
	 */
	public Vector getTagsDetails(String[] tagNames) throws Exception {
		Vector vec = new Vector();
		PreparedStatement	pstmt;
		ResultSet rs;
		// one placeholder per tag name
		String tagNameList = null;
		for(int count=0; count<tagNames.length; count++) {
			if(tagNameList==null)
				tagNameList = "?";
			else
				tagNameList += ",?";
		}
		if(tagNameList!=null){
		pstmt = connection().prepareStatement("select * FROM "+getTagTable()+" WHERE tagname IN ("+tagNameList+") ORDER BY tagname");		
		for(int count=0; count<tagNames.length; count++) {
			pstmt.setString(count+1, tagNames[count]);
		}
		rs = pstmt.executeQuery();
		while(rs.next()) {
			vec.add(new BasicRowProcessor().toMap(rs));
		}
		rs.close();
		pstmt.close();
		}

		return vec;
	}
	
	public Vector getTagIds4Item(int itemId) throws Exception {
		// The Vector holds autoboxed Integer tag ids from the plain link table;
		// getFollowTagIds4Item does the same for the follow table.
		PreparedStatement	pstmt = connection().prepareStatement("select tag_id FROM "+getTagItemTable()+" WHERE "+getTagItemId()+"=?");
		pstmt.setInt(1, itemId);
		ResultSet rs = pstmt.executeQuery();
		Vector vec = new Vector();
		while(rs.next()) {
			vec.add(rs.getInt("tag_id"));
		}
		rs.close();
		pstmt.close();

		return vec;
	}
	
	public Vector getFollowTagIds4Item(int itemId) throws Exception {
		PreparedStatement	pstmt = connection().prepareStatement("select tag_id FROM "+getTagItemFollowTable()+" WHERE "+getTagItemId()+"=?");
		pstmt.setInt(1, itemId);
		ResultSet rs = pstmt.executeQuery();
		Vector vec = new Vector();
		while(rs.next()) {
			vec.add(rs.getInt("tag_id"));
		}
		rs.close();
		pstmt.close();

		return vec;
	}
	
	public void updateTagIds4Item(int itemId,Vector tagIds,int operation) throws Exception {		
		// All of the item's links are deleted first only when operation equals
		// SchedulerDB.REMOVE_BEFORE_UPDATE; any other value only appends to the existing links.
		if(SchedulerDB.REMOVE_BEFORE_UPDATE == operation)
		{
			PreparedStatement	pstmt1 = connection().prepareStatement("DELETE FROM "+getTagItemTable()+" WHERE "+getTagItemId()+"=?");
			pstmt1.setInt(1, itemId);	
			pstmt1.executeUpdate();
			pstmt1.close();
		}
			
		PreparedStatement	pstmt = connection().prepareStatement("INSERT INTO "+getTagItemTable()+"("+getTagItemId()+",tag_id) VALUES(?,?)");		
		Iterator it = tagIds.iterator();
		while(it.hasNext()) {
			pstmt.setInt(1, itemId);
			// Elements of tagIds must be numeric Strings. A non-String element throws
			// ClassCastException and text such as "12a" throws NumberFormatException, after
			// earlier rows have already been inserted.
			pstmt.setInt(2, Integer.parseInt( (String)it.next() ));
			pstmt.executeUpdate();
		}
		pstmt.close();
	}
	
	/**
	 * Deletes the single link between this item and this tag id; if no such link exists, no row
	 * changes.
	 */
	public void removeTagIds4Item(int itemId,int id) throws Exception {		
				
		PreparedStatement	pstmt1 = connection().prepareStatement("DELETE FROM "+getTagItemTable()+" WHERE "+getTagItemId()+"=? and tag_id=?");
			pstmt1.setInt(1, itemId);	
		pstmt1.setInt(2,id);
			pstmt1.executeUpdate();
			pstmt1.close();	
	}
	/**
	 * Replaces the item's non-user links. The left join keeps each link's tag name, and only links
	 * whose name does not start with 'usr' are deleted, so a link to "usr-x" stays while one to
	 * "thm-rates" goes. A link whose tag_id has no tag row gets a null name, the <> test is then
	 * not true, and that link stays as well. The given tagIds are then inserted one row each.
	 */
	public void updateItemTagIds(int id, List<Integer> tagIds) throws Exception {
		//Delete the records except user specific tags
		PreparedStatement	pstmt1=connection().prepareStatement("DELETE FROM "+getTagItemTable()+
				"  WHERE id IN (select a.id from "+getTagItemTable()+" as a" +
				" left outer join "+getTagTable()+" as b on a.tag_id = b.id where "+getTagItemId()+"=?" +
				" and left(b.tagname,3)<>'usr') ");
		pstmt1.setInt(1, id);
		pstmt1.executeUpdate();
		pstmt1.close();
		// insert row
		PreparedStatement	pstmt = connection().prepareStatement("INSERT INTO "+getTagItemTable()+"("+getTagItemId()+",tag_id) VALUES(?,?)");		
		for(Integer tagId: tagIds) {
			pstmt.setInt(1, id);
			pstmt.setInt(2, tagId);
			pstmt.executeUpdate();
		}
		pstmt.close();
	}
	
/**
 * Uses the same replace-non-user-links logic as updateItemTagIds, applied to the follow table.
 */
public void updateFollwerTagIds(int id, List<Integer> tagIds) throws Exception {
		
		PreparedStatement	pstmt1=connection().prepareStatement("DELETE FROM "+getTagItemFollowTable()+
				"  WHERE id IN (select a.id from "+getTagItemFollowTable()+" as a" +
				" left outer join "+getTagTable()+" as b on a.tag_id = b.id where "+getTagItemId()+"=?" +
				" and left(b.tagname,3)<>'usr') ");
		pstmt1.setInt(1, id);
		pstmt1.executeUpdate();
		pstmt1.close();
		// insert row
		PreparedStatement	pstmt = connection().prepareStatement("INSERT INTO "+getTagItemFollowTable()+"("+getTagItemId()+",tag_id) VALUES(?,?)");		
		for(Integer tagId: tagIds) {
			pstmt.setInt(1, id);
			pstmt.setInt(2, tagId);
			pstmt.executeUpdate();
		}
		pstmt.close();
	}
	
	public List getThemeTags(int id) throws Exception {
		
    	// SQL replace strips every 'thm-' occurrence, so the tag "thm-rates" comes back as
    	// "rates". The left(...,4) filter keeps only names that begin with 'thm-'.
    	String query =	"select replace(b.tagname,'thm-','') as theme FROM "+getTagItemTable()+" as a ";
		query+=	"left outer join "+getTagTable()+" as b on a.tag_id=b.id ";
		query+=	"where a."+getTagItemId()+"=? ";
		query+=	"and left(b.tagname,4)='thm-' ";
    	PreparedStatement	pstmt = connection().prepareStatement(query);    	
                pstmt.setInt(1, id);
    	ResultSet rs = pstmt.executeQuery();
    	ArrayList vec = new ArrayList();
            	
		while(rs.next()) {
			vec.add( rs.getString("theme"));
		}		
		rs.close();
		pstmt.close();
		return vec;
	}
	
    /**
     * Looks a tag up by id without checking its prefix, so a non-theme name comes back unchanged.
     * Returns null when no tag has that id.
     */
    public String getThemeTagName(int id) throws Exception{
    	String query =	"select replace(a.tagname,'thm-','') as theme FROM "+getTagTable()+" as a ";
		query+=	"where id=?";
		PreparedStatement	pstmt = connection().prepareStatement(query);    	
		pstmt.setInt(1, id);
		ResultSet rs = pstmt.executeQuery();
		String tagname = null;
		if(rs.next()){
			tagname = rs.getString("theme");
		}
		rs.close();
		pstmt.close();
		return tagname;
    }

	
	/**
	 * Builds a TreeMap, sorted by theme, from each theme to the value of the given column in the
	 * team organization table. Rows with a null or blank value are skipped, and a later row with
	 * the same theme overwrites an earlier one.
	 */
	public Map getThemes4Users(String column) throws Exception {
		 
		PreparedStatement pstmt =connection().prepareStatement("select * from infrastructure..tblTeamOrganization ");
    	ResultSet rs = pstmt.executeQuery();
        ResultSetMetaData rsmd = rs.getMetaData();
        ArrayList
		vec = new ArrayList();
		for(int count=0; count<rsmd.getColumnCount(); count++) {
			vec.add(rsmd.getColumnName(count+1));
		}
		
		    Map
		map = new TreeMap();
		String username;
		String theme;
		while(rs.next()) {
		 username=rs.getString(column);
		 theme=rs.getString("theme");       
			   if(username!=null && !username.trim().equals("")){
			    	   map.put(theme, username);
			   }
		}
		rs.close();
		pstmt.close();
		return	map;
	}
	
	public ArrayList getThemeNames4Item(int itemId ) throws Exception {
		// Excludes names starting with 'usr-' (a four-character test, unlike the three-character
		// 'usr' test in the update methods). The WHERE test on b.tagname also drops links with no
		// tag row, so getString never yields null here.
		PreparedStatement	pstmt = connection().prepareStatement("select b.tagname FROM "+getTagItemTable()+" as a left outer join "+getTagTable() +" as b on a.tag_id=b.id WHERE a."+getTagItemId()+"=? and left(b.tagname,4)<>'usr-'");
		pstmt.setInt(1, itemId);
		ResultSet rs = pstmt.executeQuery();
		ArrayList vec = new ArrayList();
		while(rs.next()) {
			vec.add(rs.getString("tagname").replaceAll("thm-", ""));
		}
		rs.close();
		pstmt.close();
		return vec;
	}
	
	/**
	 * For each column of the matching team organization rows, keeps one value: the first non-blank
	 * value seen, which is replaced only by a value earlier in tagOrder. With tagOrder [a, b, c],
	 * a stored "c" (index 2) is replaced by "a" (index 0). A value missing from tagOrder has index
	 * -1, so it replaces any listed value, and once stored nothing can replace it. The themes
	 * argument is pasted into the IN list as given, so it must already be SQL list text.
	 */
	public Map getTeamOrg(String themes, List tagOrder) throws Exception {
		String query = "select * from infrastructure..tblTeamOrganization where theme in ("+themes+")";
		PreparedStatement pstmt =connection().prepareStatement(query);
    	ResultSet rs = pstmt.executeQuery();
        ResultSetMetaData rsmd = rs.getMetaData();
        ArrayList
		vec = new ArrayList();
		for(int count=0; count<rsmd.getColumnCount(); count++) {
			vec.add(rsmd.getColumnName(count+1));
		}
		Map map = new TreeMap();
		while(rs.next()) {
		for( String col : (ArrayList<String>)vec){
		String value=rs.getString(col);
	    if(value!=null && !value.trim().equals("")){
	    	 if((String)map.get(col)!=null){
	    		 int i= tagOrder.indexOf( ((String)map.get(col)));
	    		 if( tagOrder.indexOf(value)<i ){
	    			 map.put(col, value);
	    		 }
	    	 }else{
	    		 map.put(col, value);	    	
	    	 }
	    }}}
		rs.close();
		pstmt.close();
		return	map;
	}

	public ArrayList getFollowTags4Item(int itemId ) throws Exception {
		// Follow-table twin of getThemeNames4Item, with the same 'usr-' filter and 'thm-'
		// stripping.
		PreparedStatement	pstmt = connection().prepareStatement("select b.tagname FROM "+getTagItemFollowTable()+" as a left outer join "+getTagTable() +" as b on a.tag_id=b.id WHERE a."+getTagItemId()+"=? and left(b.tagname,4)<>'usr-'");
		pstmt.setInt(1, itemId);
		ResultSet rs = pstmt.executeQuery();
		ArrayList vec = new ArrayList();
		while(rs.next()) {
			vec.add(rs.getString("tagname").replaceAll("thm-", ""));
		}
		rs.close();
		pstmt.close();
		return vec;
	}

	/**
	 * Matches the svn_username column against the given name and returns the first row as a map,
	 * or an empty HashMap when no row matches.
	 */
	public Map getSVNUser4WikiUser(String wikiUser) throws Exception{
		PreparedStatement pstmt = connection().prepareStatement("SELECT * FROM users where svn_username=?");
		pstmt.setString(1, wikiUser);
		ResultSet rs = pstmt.executeQuery();
		Map wikiUserMap = new HashMap();
		if(rs.next()){
			wikiUserMap= new BasicRowProcessor().toMap(rs);
		}
		rs.close();
		pstmt.close();
		return wikiUserMap;
	}

}
