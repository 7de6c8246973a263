package com.fe.scheduler;

/**
 * Extends com.fe.scheduler.RhinoJavaScriptTask and registers it under type "rhinoscript1".
 */
public class RhinoJavaScriptTaskTest extends com.fe.scheduler.RhinoJavaScriptTask{
	public RhinoJavaScriptTaskTest(){
		super("Custom Javascripts","rhinoscript1");
	}
}
