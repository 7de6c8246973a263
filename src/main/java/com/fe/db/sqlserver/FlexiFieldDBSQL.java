package com.fe.db.sqlserver;

import com.fe.data.FlexiField;
import com.fe.db.FlexiFieldDB;
import java.util.Map;

public class FlexiFieldDBSQL extends FlexiFieldDB {

	public Map getFlexiFieldData(String table, String tfeid, String key) throws Exception {
		throw new UnsupportedOperationException("issue D");
	}

	public Map getFlexiFields(String table) throws Exception {
		throw new UnsupportedOperationException("issue D");
	}

	public void updateFlexiFieldOrder(long id, int order) throws Exception {
		throw new UnsupportedOperationException("issue D");
	}

	public void saveFlexiFieldData(String table, String tfeid, String key, Map data) throws Exception {
		throw new UnsupportedOperationException("issue D");
	}

	public void updateFlexiField(long id, FlexiField field) throws Exception {
		throw new UnsupportedOperationException("issue D");
	}

	public void addFlexiField(FlexiField field) throws Exception {
		throw new UnsupportedOperationException("issue D");
	}

	public void deleteFlexiField(long id) throws Exception {
		throw new UnsupportedOperationException("issue D");
	}

}
