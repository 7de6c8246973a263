/*
 * Holds one item of a mapping file as plain text values. getCommodityMapping builds these objects
 * from the file's commodity elements, and getContractsAsList then splits the stored contracts
 * text. The contracts are kept as one string, and each call to getContractsAsList returns a new
 * list.
 */
package com.fe.xml;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.digester.Digester;

/**
 * One item of a Bloomberg mapping file (a mapping/commodity element, whose attributes fill these
 * fields through their setters): the contracts of a commodity, with their sector, whose Bloomberg
 * field is synced to the field table <name>_<field>.
 */
public class XMLCommodity {
	private String name;

	private String field;

	private String sector;

	private String contracts;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getSector() {
		return sector;
	}

	public void setSector(String sector) {
		this.sector = sector;
	}

	/** Comma separated. */
	public void setContracts(String contracts) {
		this.contracts = contracts;
	}

	/** The contracts, trimmed, in their order. */
	public List getContractsAsList() {
		Vector list = new Vector();
		// Empty pieces between commas are skipped, but a blank piece survives as "": "CL1, CL2
		// ,CL3" gives [CL1, CL2, CL3], and " , CL1" gives ["", CL1].
		StringTokenizer tokenizer = new StringTokenizer(contracts, ",");
		while (tokenizer.hasMoreTokens())
			list.add(tokenizer.nextToken().trim());
		return list;
	}

	/** The items of the mapping file. */
	public static Vector getCommodityMapping(File file) throws Exception {
		// The Vector created for mapping is the root that parse returns. Each commodity element
		// creates an XMLCommodity, its attributes are passed to the matching setters, and it is
		// added to the Vector when the element ends. Validation is off, so no DTD is checked.
		Digester digester = new Digester();
		digester.setValidating(false);
		digester.addObjectCreate("mapping", "java.util.Vector");
		digester.addObjectCreate("mapping/commodity", "com.fe.xml.XMLCommodity");
		digester.addSetProperties("mapping/commodity");
		digester.addSetNext("mapping/commodity", "add", "com.fe.xml.XMLCommodity");
		return (Vector) digester.parse(file);
	}
}
