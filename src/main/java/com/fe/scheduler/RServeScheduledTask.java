/*
 * Runs an R script from the form field "rscript" through a new Rserve process. execute copies the
 * non-blank lines of the script into a temporary .R file and starts Rserve from a batch file. It
 * then polls for a connection and sources the file inside R's try(), turning a try-error or null
 * result into an exception. While the script runs, a daemon timer prints the connection state
 * through RServeConnectionMonitorTask, which reads the static connection via getConnection. The
 * finally block stops the timer, deletes the file, shuts down the connection and destroys the
 * process.
 */
package com.fe.scheduler;

import com.fe.client.ClientErrorMgmt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionException;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RSession;

public class RServeScheduledTask extends ScheduledTask {

	private Logger log = Logger.getLogger(RServeScheduledTask.class);

	private StackFrame stackframe=null;
	/**
	 * Static, so every instance shares it; execute sets it to null before connecting, and the
	 * monitor reads it each second.
	 */
	private static RConnection rcon=null;
	private static RSession rsession=null;

	protected RServeScheduledTask(String name,String type) {
		super(name,type);
	}

	public RServeScheduledTask() {
		super("RServe Script", "rscript4rserve");
		try{
			this.addFormFields(getMyFields());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** Shared Rserve connection, as checked by the connection monitor. */
	RConnection getConnection(){
		return rcon;
	}
	
	public synchronized void execute(StackFrame stackframe) throws JobExecutionException, Exception {
		this.stackframe=stackframe;
		Map inputparams=stackframe.getData();
		String value = (String)inputparams.get("rscript");
		
		log.debug("before starting R script log id:"+stackframe.getLogid());
		log.debug("~~~~~~~~~~R Script started excecuting...");
		// A null script fails here, but an empty string passes and is skipped by the branch below,
		// so execute returns without running anything.
		if(value==null) throw new JobExecutionException("Task Failed because no R script found or empty");
		
		log.debug("R Engine initiated.");
		if(value!=null && !value.equals("")){
			try{
				log.debug("R init source file initiated.");
				BufferedReader rdr = new BufferedReader(new StringReader(value));
				String inputstr;
			    String tmpdir=System.getProperty( "java.io.tmpdir" );
				// The name joins the temp directory, "rscript", the formatted current time and a
				// random int, so two runs rarely get the same file.
				File rtmp=new File(tmpdir+File.separator+"rscript"+(new SimpleDateFormat("mmddyyy_hh_mmss_").format(new Date()))+new Random().nextInt()+".R");
				BufferedWriter rW = new BufferedWriter(new FileWriter(rtmp));
				// Blank lines are dropped and each kept line ends with "\n"; two lines "x<-1", ""
				// and "y<-2" give a file holding "x<-1\ny<-2\n".
				while ((inputstr = rdr.readLine()) != null) {
		           if(inputstr!=null && !inputstr.equals("")){
		        	   rW.write(inputstr+"\n");
		           }
		        }
				rW.close();
				rdr.close();
				
				log.debug("R written to temp file :"+rtmp.getPath());

				// escape backslashes so the path can be embedded in an R string literal
				String filepath=rtmp.getPath().replaceAll("\\\\","\\\\\\\\");

				// The poll loop below only runs while this is null, so a connection left from an
				// earlier run would otherwise skip it.
				rcon = null;
				Process rserveprocess=null;
				// A daemon timer does not keep the JVM alive if the cancel in finally is never
				// reached.
				Timer monitor=new Timer(true);
		        try{
		        	// Starts Rserve from a fixed batch file, then polls for a connection up to 50
		        	// times, 200 ms apart, so about 10 seconds. If none is made, the task fails.
		        	rserveprocess=Runtime.getRuntime().exec("c:\\rJava\\rserve1.bat");
			        // wait for the Rserve process to accept connections
			        int siter = 0;
			        while ((rcon == null) && (siter < 50)) { try { rcon = new RConnection(); } catch (Exception e) { };try { Thread.sleep(200); } catch (Exception ee) { }; siter++;};
			        if (rcon != null){
			        // The first run is immediate, then one every 1000 ms until monitor.cancel() in
			        // finally.
			        monitor.schedule(new RServeConnectionMonitorTask(this), 0, 1000);
		            // try(..., silent=TRUE) makes R return an object of class "try-error" instead
		            // of raising, so the failure comes back as the result checked next.
		            REXP ret=rcon.parseAndEval("try(source(\""+filepath+"\"),silent=TRUE)");
		            log.debug("Script from temp file Evaluated");
		            log.debug("x1:"+ret);
					if (ret!=null && ret.inherits("try-error")) throw new Exception("Error in R Script: " + ret.asString());
					else if (ret == null) throw new Exception("R script:"+inputparams.get("name")+" failed");
					// A null task log marks success; on failure the catch below stores the
					// exception message instead.
					stackframe.setTasklog(null);
			        } else throw new Exception("couldn't open Rserve connection");
		        }catch(Exception ee){
		        	stackframe.setTasklog(ee.getMessage());
		        	// The wrapped exception is caught again by the outer catch, reported through
		        	// ClientErrorMgmt and rethrown to the caller.
		        	throw new Exception("Error:"+ee.getMessage());
		        }finally{
		        	// Cleanup order: stop the monitor so it no longer reads the connection, remove
		        	// the temp file, close the connection, then end the Rserve process.
		        	monitor.cancel();
		        	rtmp.delete();
		        	if(rcon!=null)rcon.shutdown();
		        	if(rserveprocess!=null)rserveprocess.destroy();
		        	Runtime.getRuntime().gc();
		        }
		        
				try { Thread.sleep(200);}  catch (Exception rc) {}        
			}catch(Exception e){
				ClientErrorMgmt.reportError(e, null);
				throw e;
			}
		}
	}
	

	/**
	 * Returns a single field whose short name "rscript" is the key execute reads from the stack
	 * frame data.
	 */
	protected Vector<ScheduledTaskField> getMyFields() {
		Vector<ScheduledTaskField> fields=new Vector<ScheduledTaskField>();
		ScheduledTaskField f=null;
		
			f=new ScheduledTaskField();
			f.setShortname("rscript");
			f.setFieldlabel("R Script");
			f.setFieldtype("rscript");
			fields.add(f);
			
		return fields;
	}
	
}
