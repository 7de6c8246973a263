/*
 * Runs a JavaScript string from the form field "rhinoscript" with the Rhino engine. execute enters
 * a Context on the current thread and builds a scope of standard objects. RhinoClassGateway then
 * adds objects to that scope from the stack frame and an empty parameter vector, and the script is
 * evaluated. Context.exit runs in finally whether or not evaluation succeeds. listFormFields
 * rebuilds the field list from getMyFields on each call.
 */
package com.fe.scheduler;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jfree.util.Log;
import org.quartz.JobExecutionException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class RhinoJavaScriptTask extends ScheduledTask{
	
	private Logger log = Logger.getLogger(RhinoJavaScriptTask.class);

	private StackFrame stackframe=null;

	protected RhinoJavaScriptTask(String name,String type) {
		super(name,type);
	}

	public RhinoJavaScriptTask(){
		super("Rhino Javascript", "rhinoscript");
	
		try {
			this.addFormFields(getMyFields());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void execute(StackFrame stackframe) throws JobExecutionException,Exception {
		this.stackframe=stackframe;
		Map inputparams=stackframe.getData();
		
		String value = (String)inputparams.get("rhinoscript");
		if(value==null){
			throw new JobExecutionException("Task Failed because no Rhino Javascript found or empty");
		}
		// Context.enter binds a context to this thread; the matching Context.exit in finally must
		// run on the same thread.
		Context cx = Context.enter();
		
		
		try { 

			log.debug("Script executing....");
        	ScriptableObject scope = cx.initStandardObjects();
        	
        	Vector parameters=new Vector();
        	//put required objects 
        	RhinoClassGateway crc=new RhinoClassGateway(scope,stackframe,parameters);
        	// init must run before evaluation so the objects it adds to the scope are visible to
        	// the script.
        	crc.init();	
			
        	cx.evaluateString(scope, value, "<cmd>", 1, null);

        	log.debug("Script executed ");
		}catch(Exception e){
			throw e;
		} finally {
			Context.exit();
		}
		return;
	}
	
	/**
	 * Clearing and re-adding the fields keeps one copy of each field; if adding fails, only an
	 * error is logged and whatever the superclass still holds is returned.
	 */
	public List<ScheduledTaskField> listFormFields(){
		super.removeAllFields();
		try {
			super.addFormFields(getMyFields());
		} catch (Exception e) {
			Log.error("Error in refreshing fields");
		}

		return super.listFormFields();
	}
	
	
	protected Vector<ScheduledTaskField> getMyFields() {
		Vector<ScheduledTaskField> fields=new Vector<ScheduledTaskField>();
		ScheduledTaskField f=null;
		
		f=new ScheduledTaskField();
		f.setShortname("rhinoscript");
		f.setFieldlabel("Rhino JavaScript");
		f.setFieldtype("rhinoscript");
		fields.add(f);
			
		return fields;
	}
	
}
