package com.fe.scheduler;

/**
 * Extends the class in engines.deprecated and registers it under type "rhinoscript1".
 */
public class RhinoJavaScriptTaskTest extends com.fe.scheduler.engines.deprecated.RhinoJavaScriptTask{
	public RhinoJavaScriptTaskTest(){
		super("Custom Javascripts","rhinoscript1");
	}
}
