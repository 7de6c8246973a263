/*
 * Fetches an Atom feed of tasks over HTTP and turns each entry into a sorted map. The map holds
 * the title, the last-updated day and the label/value pairs found in the entry's content. The feed
 * address comes from Config key rtm_feed_url when set, else the built-in default. getTasks returns
 * a Vector of these maps and shuts down the client's connection manager whether or not the fetch
 * or parse succeeds.
 */
package com.fe.client;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

import com.fe.Config;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class RemMilkTasksMgmt {

	public Collection getTasks() throws Exception {
		
		String api = "https://www.rememberthemilk.com/atom/USERNAME/USER_ID/?tok=API_TOKEN";
		// A configured rtm_feed_url, when present, replaces the default address.
		if (Config.getValue("rtm_feed_url") != null)
			api = Config.getValue("rtm_feed_url");
		HttpClient http = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet(api);      // Pass the Server URL
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler returns the body as a string and throws for status codes of 300
			// and above, so error pages are never parsed.
			String responseBody = http.execute(httpget, responseHandler);
		
			IXMLParser parser = XMLParserFactory
	        .createDefaultXMLParser();
			parser.setReader(StdXMLReader.stringReader(responseBody));
			IXMLElement root = (IXMLElement) parser.parse();
		
			// Only direct children of the root named entry are read.
			Vector eles = root.getChildrenNamed("entry");
		
		
			Vector all = new Vector();
		
			for (Iterator i = eles.iterator(); i.hasNext(); ) {
				IXMLElement ele = (IXMLElement) i.next();
				Vector contents = ele.getChildrenNamed("content");
				Vector titles = ele.getChildrenNamed("title");
				// Only the first title and updated of each entry are used; an entry missing either
				// makes get(0) throw and aborts the whole call.
				String title = ((IXMLElement)titles.get(0)).getContent();
			
				Vector updateds = ele.getChildrenNamed("updated");
				String updated = ((IXMLElement)updateds.get(0)).getContent();
			
				TreeMap task = new TreeMap();
				task.put("task", title);
				SimpleDateFormat dfb = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat dfa = new SimpleDateFormat("dd MMM,yyyy");
				// parse reads only the leading yyyy-MM-dd and ignores the time part; the day is
				// rendered as dd MMM,yyyy in the default locale.
				task.put("updated", dfa.format(dfb.parse(updated)));
			
				IXMLElement content = (IXMLElement)contents.get(0);
			
				// Walks two levels below the first content element; only grandchildren with
				// exactly two children count, the first holding the label and the second the
				// value.
				for (Enumeration e = content.enumerateChildren(); e.hasMoreElements();) {
					IXMLElement child = (IXMLElement)e.nextElement();
					for (Enumeration e2 = child.enumerateChildren(); e2.hasMoreElements();) {
						IXMLElement child2 = (IXMLElement)e2.nextElement();
					
						String key = null, value = null;
					
						if (child2.getChildren().size()==2) {
							key = ((IXMLElement)child2.getChildren().get(0)).getContent();
							value = ((IXMLElement)child2.getChildren().get(1)).getContent();
						} else {
							continue;
						}
					
						// Colons are stripped and the label trimmed, so "Due:" becomes key Due.
						// Values of never or none, in any case, are dropped so the map omits empty
						// settings.
						key = key.replaceAll(":","");
						if (!(value.equalsIgnoreCase("never") || value.equalsIgnoreCase("none")))
							task.put(key.trim(), value);
					
					}
				
				}
			
				all.add(task);
			
			}
		
		return all;
		} finally {
			http.getConnectionManager().shutdown();
		}
		
	}
	
}
