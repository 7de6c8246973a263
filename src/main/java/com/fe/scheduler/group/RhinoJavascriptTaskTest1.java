/*
 * Rhino JavaScript task labelled "Priority Javascripts" with short name rhinoscript4priority.
 */
package com.fe.scheduler.group;

public class RhinoJavascriptTaskTest1  extends RhinoJavaScriptTask  
{

	public RhinoJavascriptTaskTest1()
	{
		super("Priority Javascripts","rhinoscript4priority");
	}
}
