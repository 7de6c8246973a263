/*
 * Declares the storage operations for user-defined fields of a table as abstract methods. They
 * read and save field values by table, tfeid and key, list a table's fields, and add, update,
 * reorder or delete field definitions by id. Concrete subclasses supply every operation.
 */
package com.fe.db;

import com.fe.data.FlexiField;

import java.util.Map;
import java.util.Vector;

public abstract class FlexiFieldDB extends SuperDB {

	public abstract Map getFlexiFieldData(String table, String tfeid, String key) throws Exception;
	public abstract Vector getFlexiFields(String table) throws Exception;
	public abstract void updateFlexiFieldOrder(long id, int order) throws Exception;
	public abstract void saveFlexiFieldData(String table, String tfeid, String key, Map data) throws Exception;
	public abstract void updateFlexiField(long id, FlexiField field) throws Exception;
	public abstract void addFlexiField(FlexiField field) throws Exception;
	public abstract void deleteFlexiField(long id) throws Exception;
}
