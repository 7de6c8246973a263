/*
 * Receives callbacks from the JRI R engine. Console output of type 1 is logged and appended to the
 * error text of the RScript held in the engine's stack frame; other output is dropped. Console
 * input comes from standard input, and file prompts open an AWT dialog. The busy, flush and
 * history callbacks do nothing.
 */
package com.fe.scheduler;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.rosuda.JRI.RMainLoopCallbacks;
import org.rosuda.JRI.Rengine;

public class MyRengineCallbacks4RScript implements RMainLoopCallbacks {
	private Logger log = Logger.getLogger(MyRengineCallbacks4RScript.class);

	public void rWriteConsole(Rengine re, String text, int oType) {
		if (oType == 1) {
			log.debug("rWriteConsole(): oType:" + oType + " Msg:" + text);
			// The cast assumes the engine is a MyRengine; any other Rengine subclass raises
			// ClassCastException here.
			externalLog((MyRengine)re, text);
		}
	}

	public void rBusy(Rengine re, int which) {
		
	}
	
	public String rReadConsole(Rengine re, String prompt, int addToHistory) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			String s = br.readLine();
			log.debug("rReadConsole():s");
			// A non-empty line gets a trailing newline for R; end of input yields null and an
			// empty line stays empty.
			return (s == null || s.length() == 0) ? s : s + "\n";
		} catch (Exception e) {
			System.out.println("jriReadConsole exception: " + e.getMessage());
		}
		return null;
	}
	
	public void rShowMessage(Rengine re, String message) {
		log.debug("rShowMessage:" + message);
	}

	public String rChooseFile(Rengine re, int newFile) {
		java.awt.FileDialog fd = new java.awt.FileDialog(new java.awt.Frame(), (newFile == 0) ? "Select a file" : "Select a new file", (newFile ==0) ? java.awt.FileDialog.LOAD : java.awt.FileDialog.SAVE);
		fd.show();
		String res = null;
		if (fd.getDirectory() != null) res = fd.getDirectory();
		// Directory and file name are joined without a separator, so the directory string must
		// already end with one.
		if (fd.getFile() != null) res = (res == null) ? fd.getFile() : (res + fd.getFile());
		return res;
	}

	public void rFlushConsole(Rengine re) {
	}

	public void rLoadHistory(Rengine re, String filename) {
	}

	public void rSaveHistory(Rengine re, String filename) {
	}
	
	public void externalLog(MyRengine re, String msg) {
		// Output is discarded when no stack frame or script is attached to the engine.
		if(re.getStackFrame() != null && re.getStackFrame().getRscript() != null){
			com.fe.scheduler.rscript.RScript script = re.getStackFrame().getRscript();
			// The first message becomes the error text; later ones are appended after a newline,
			// so they accumulate in order.
			if(script.getError() == null){
				script.setError(msg);
			}else{
				script.setError(script.getError() + "\n" + msg);
			}
		}
	}
}
