/*
 * Builds one HTTP GET to the server at bloomberg_url naming the securities, fields and date range,
 * and parses its comma-separated reply into Contract values plus the sorted set of their dates.
 * The two constructors only record the request. The first call to getData or getUniqueDates sends
 * it, and later calls read the cached result. Progress text goes to the MigrationMgmt before the
 * connection opens. A non-200 answer becomes an exception carrying the first line of the error
 * body.
 */
package com.fe.connectbl;

import com.fe.Config;
import com.fe.client.MigrationMgmt;
import com.fe.data.Contract;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A historical request to the Bloomberg server at bloomberg_url: the values of securities (each
 * with its sector, e.g. "CL1" "Comdty") over a date range (yyyyMMdd, both included), either one
 * field of many securities or many fields of one security. Each value becomes a Contract named
 * after the security or the field it was asked for.
 */
public class ConnectBloomberg {
	private Logger log = Logger.getLogger(ConnectBloomberg.class);
	// the security as asked for (with its sector) -> the contract name
	private Map securities = new LinkedHashMap();
	private Vector fields = new Vector();
	/**
	 * Chooses the contract name for each row: the field column when true, otherwise the name
	 * mapped from the security column.
	 */
	private boolean contractPerField;
	private String datefrom;
	private String dateto;
	private MigrationMgmt mgmt;
	private Vector data;
	private TreeSet uniqueDates;

	/** One field of each of the securities: a contract per security. */
	public ConnectBloomberg(List securities, String datefrom, String dateto, String field, String sector, MigrationMgmt mgmt) {
		for (Iterator it = securities.iterator(); it.hasNext();) {
			String security = (String) it.next();
			this.securities.put(ticker(security, sector), security);
		}
		fields.add(field);
		this.datefrom = datefrom;
		this.dateto = dateto;
		this.mgmt = mgmt;
	}

	/** Each of the fields of one security: a contract per field. */
	public ConnectBloomberg(String security, String datefrom, String dateto, List fields, String sector, MigrationMgmt mgmt) {
		securities.put(ticker(security, sector), security);
		this.fields.addAll(fields);
		contractPerField = true;
		this.datefrom = datefrom;
		this.dateto = dateto;
		this.mgmt = mgmt;
	}

	private static String ticker(String security, String sector) {
		// For example, ("CL1", "Comdty") gives "CL1 Comdty", while a null or empty sector leaves
		// "CL1". Repeated securities collapse into one map entry.
		return sector == null || sector.equals("") ? security : security + " " + sector;
	}

	/** The values, each a Contract. */
	public Vector getData() throws Exception {
		if (data == null)
			request();
		return data;
	}

	/** The dates of the values, in order. */
	public Collection getUniqueDates() throws Exception {
		if (data == null)
			request();
		return uniqueDates;
	}

	private void request() throws Exception {
		// Each parameter is URL-encoded as UTF-8, so the commas joining several securities or
		// fields arrive as %2C and the spaces inside tickers as +.
		String url = Config.getString("bloomberg_url") + "?securities=" + URLEncoder.encode(String.join(",", securities.keySet()), "UTF-8")
				+ "&fields=" + URLEncoder.encode(String.join(",", fields), "UTF-8") + "&start=" + URLEncoder.encode(datefrom, "UTF-8")
				+ "&end=" + URLEncoder.encode(dateto, "UTF-8");
		log.debug("request:" + url);
		// The count is securities times fields; for example, 3 securities and 1 field report 3
		// series.
		mgmt.setMessageClientServe("Requesting " + securities.size() * fields.size() + " series from Bloomberg");
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// getResponseCode sends the request; on any other status the error stream is read instead
		// and the loop below does not run.
		boolean ok = con.getResponseCode() == HttpURLConnection.HTTP_OK;
		InputStream stream = ok ? con.getInputStream() : con.getErrorStream();
		BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		data = new Vector();
		uniqueDates = new TreeSet();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String line;
		while (ok && (line = in.readLine()) != null) {
			// security,field,yyyyMMdd,value
			String[] row = line.split(",");
			Contract contract = new Contract();
			// In per-security mode, row[0] must equal a requested ticker exactly, sector included,
			// to map back to the name given to the constructor.
			contract.setName(contractPerField ? row[1] : (String) securities.get(row[0]));
			contract.setCdate(formatter.parse(row[2]));
			contract.setValue(Double.parseDouble(row[3]));
			data.add(contract);
			// The TreeSet keeps dates ascending and drops repeats, so several securities on one
			// day add a single date.
			uniqueDates.add(contract.getCdate());
		}
		String error = ok ? null : in.readLine();
		in.close();
		if (!ok)
			throw new Exception("Bloomberg request failed: " + error);
	}
}
