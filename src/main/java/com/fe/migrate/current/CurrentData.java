package com.fe.migrate.current;

import com.fe.Config;
import com.fe.client.MigrationMgmt;

import java.io.File;

/**
 * Imports the current workbooks of one category from its source folder into its database.
 * A category names its config keys: db_<category> (database) and folder_<category>_current.
 */
public class CurrentData {
	protected MigrationMgmt mgmt;
	private String category;

	protected CurrentData(MigrationMgmt mgmt, String category) {
		this.mgmt = mgmt;
		this.category = category;
	}

	/** The files of the folder, or null when the folder does not exist. */
	public static File[] getFiles(String folder) {
		return folder == null ? null : new File(folder).listFiles(File::isFile);
	}

	public String getDB() {
		return Config.getString("db_" + category);
	}

	public String getFolder() {
		return Config.getString("folder_" + category + "_current");
	}

	public File[] getFiles() {
		File[] files = getFiles(getFolder());
		return files == null ? new File[0] : files;
	}

	public void startProcess() throws Exception {
		throw new UnsupportedOperationException("issue C");
	}
}
