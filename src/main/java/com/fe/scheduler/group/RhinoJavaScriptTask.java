/*
 * Runs a scheduled JavaScript snippet with the Rhino engine. execute reads the rhinoscript entry
 * from the frame data and enters a Rhino context. It builds a standard scope, lets
 * RhinoClassGateway set that scope up with the frame and an empty vector, and then evaluates the
 * script. The context is exited in finally. The task exposes one form field, rhinoscript, which is
 * rebuilt on every listFormFields call.
 */
package com.fe.scheduler.group;

import com.fe.scheduler.RhinoClassGateway;
import com.fe.scheduler.ScheduledTask;
import com.fe.scheduler.ScheduledTaskField;
import com.fe.scheduler.StackFrame;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jfree.util.Log;
import org.quartz.JobExecutionException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class RhinoJavaScriptTask extends ScheduledTask
{
	private Logger		log		= Logger.getLogger(RhinoJavaScriptTask.class);
	
	private StackFrame stackframe = null;
	
	public RhinoJavaScriptTask(String name,String shortname)
	{
		super(name,shortname);
		try
		{
			this.addFormFields(this.getMyFields());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void execute(StackFrame stackframe) throws JobExecutionException, Exception {
		
		this.stackframe = stackframe;
		Map data = stackframe.getData();
		String rhinoscript = (String) data.get("rhinoscript");
		
		// Only null is rejected; an empty string is evaluated and does nothing.
		if (rhinoscript == null)
		{
			throw new JobExecutionException("Task Failed because no Rhino Javascript found or empty");
		}

		
		// Context.enter binds a context to the current thread, so the exit in finally must run on
		// the same thread for every enter.
		Context cx = Context.enter();
		try
		{
			log.debug("Script executing....");
			ScriptableObject scope = cx.initStandardObjects();
			RhinoClassGateway r = new RhinoClassGateway(scope,this.stackframe,(new Vector()));
			r.init();
			// "<cmd>" and 1 are the source name and starting line that Rhino shows in error
			// messages.
			cx.evaluateString(scope, rhinoscript, "<cmd>", 1, null);
			log.debug("Script executed ");
		
		}
		catch (Exception ee)
		{
			
			throw ee;
		}
		finally
		{
			Context.exit();
		}
		
	}
	
	@Override
	public List<ScheduledTaskField> listFormFields() {
		
		// The list is cleared before the fields are added again, so repeated calls do not pile up
		// duplicate fields.
		super.removeAllFields();
		try
		{
			super.addFormFields(this.getMyFields());
		}
		catch (Exception e)
		{
			Log.error("Error in refreshing fields");
		}
		return super.listFormFields();
	}
	
	protected Vector<ScheduledTaskField> getMyFields()
	{
		Vector<ScheduledTaskField> r = new Vector<ScheduledTaskField>();
		ScheduledTaskField field = new ScheduledTaskField();
		field.setShortname("rhinoscript");
		field.setFieldlabel("Rhino JavaScript");
		field.setFieldtype("rhinoscript");
		r.add(field);
		return r;
	}
	
}
