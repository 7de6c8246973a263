/*
 * An incoming run command takes the path pipeMsgEvent, runTask, ScheduledTaskQueue.execute, and
 * then send back to the sender. Outgoing commands from sendCommand and those replies share send,
 * which asks every callback for permission, resolves a pipe to the peer by name, and calls the
 * callbacks' before, after and onFail steps around the send. The only state is this peer's name,
 * which is stamped as "from" on every message, and the inbox, whose before and after bracket every
 * incoming message. A message that is not a run command goes through untouched between the two
 * inbox calls.
 */
package com.fe.p2p.listener;

import com.fe.p2p.MessageBean;
import com.fe.p2p.P2PAdvertisement;
import com.fe.p2p.P2PHelperService;
import com.fe.scheduler.ScheduledTask;
import com.fe.scheduler.ScheduledTaskField;
import com.fe.scheduler.ScheduledTaskQueue;
import com.fe.scheduler.StackFrame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.util.StringTokenizer;

import net.jxta.endpoint.Message;
import net.jxta.endpoint.StringMessageElement;
import net.jxta.pipe.OutputPipe;
import net.jxta.pipe.OutputPipeEvent;
import net.jxta.pipe.PipeMsgEvent;
import net.jxta.pipe.PipeMsgListener;
import net.jxta.pipe.PipeService;
import net.jxta.protocol.PipeAdvertisement;

import org.apache.log4j.Logger;

/**
 * Reads each message that comes in on a peer's pipe between the inbox's hooks and acts on its
 * command: "run:&lt;executionId&gt;:…" runs a task and answers "result:&lt;executionId&gt;:&lt;log&gt;" to
 * the sender. Commands go out through the callbacks of the send.
 */
public class IncomingMessageParser implements PipeMsgListener
{
	private Logger log = Logger.getLogger(IncomingMessageParser.class);
	private String peerName;
	private IncomingMessageInbox inbox;

	public IncomingMessageParser(String peerName, IncomingMessageInbox inbox)
	{
		this.peerName = peerName;
		this.inbox = inbox;
	}

	public void pipeMsgEvent(PipeMsgEvent aEvent)
	{
		inbox.before(aEvent);
		Message msg = aEvent.getMessage();
		MessageBean msgBean = new MessageBean();
		msgBean.setCommand(msg.getMessageElement(P2PHelperService.MESSAGE_NAME_SPACE, "command").toString());
		msgBean.setFrom(msg.getMessageElement(P2PHelperService.MESSAGE_NAME_SPACE, "from").toString());
		log.debug("message from " + msgBean.getFrom() + ": " + msgBean.getCommand());
		StringTokenizer strt = new StringTokenizer(msgBean.getCommand(), ":");
		// The count check runs before nextToken, so a short command is never read.
		// "run:42:7:a.B:x" gives five tokens, and a script with its own colons only adds more.
		// StringTokenizer skips empty tokens, so "run:42::a.B:x" counts four and is ignored.
		if (strt.countTokens() >= 5 && strt.nextToken().equals("run"))
		{
			// The id is used here only as a text label in the reply; runTask parses its own copy
			// from the command.
			String executionId = strt.nextToken();
			String result;
			try
			{
				result = runTask(msgBean);
			}
			catch (Exception e)
			{
				log.error("execution " + executionId + ": " + e.getMessage(), e);
				// A failed run still gets an answer, with the exception text in place of the log.
				result = e.toString();
			}
			// A task that leaves its log null still answers, and the concatenation gives
			// "result:42:null".
			send(msgBean.getFrom(), "result:" + executionId + ":" + result, new OutgoingMessageCallBack[] { new IncomingMessageParser$14(this) });
		}
		inbox.after(aEvent);
	}

	/**
	 * The hand-over of "run:&lt;executionId&gt;:&lt;scheduler id&gt;:&lt;task class&gt;:&lt;script&gt;" (the script is
	 * the rest of the command) to the scheduled task queue: runs the task and answers its log.
	 */
	private String runTask(MessageBean msgBean) throws Exception
	{
		// With the limit of 5, the colons inside the script survive: "run:42:7:a.B:x<-c(1:3)"
		// gives the fields run, 42, 7, a.B and "x<-c(1:3)". Unlike the tokenizer, split keeps
		// empty fields, so a blank id makes Integer.valueOf throw, and that error comes back as
		// the result.
		String[] fields = msgBean.getCommand().split(":", 5);
		// fields[3] must be a fully qualified class name that this peer can load.
		Class type = Class.forName(fields[3]);
		ScheduledTask task;
		try
		{
			// The public no-argument constructor is tried first. Only when none exists is the
			// (String, String) constructor used, with the class's simple name passed as both the
			// name and the type.
			task = (ScheduledTask) type.getConstructor().newInstance();
		}
		catch (NoSuchMethodException e)
		{
			task = (ScheduledTask) type.getConstructor(String.class, String.class).newInstance(type.getSimpleName(), type.getSimpleName());
		}
		// the script goes under the task's form field; a task that lists none reads "rscript"
		Map data = new HashMap();
		data.put("id", Integer.valueOf(fields[2]));
		List taskFields = task.listFormFields();
		// Only the first listed field is used as the key.
		data.put(taskFields.isEmpty() ? "rscript" : ((ScheduledTaskField) taskFields.get(0)).getShortname(), fields[4]);
		// The execution id becomes the log id (42 gives 42L), and the trigger time is this peer's
		// current time in milliseconds.
		StackFrame stackframe = new StackFrame(data, Long.parseLong(fields[1]), System.currentTimeMillis());
		// This blocks until every task queued earlier on this peer has finished.
		ScheduledTaskQueue.execute(task, stackframe);
		return stackframe.getTasklog();
	}

	/**
	 * Sends a command to the named peer. It is refused while this machine's tasks run or wait, and
	 * a run command that cannot be sent is reported to the load-balancing queue.
	 */
	public boolean sendCommand(String toPeer, String command)
	{
		return send(toPeer, command, new OutgoingMessageCallBack[] { new IncomingMessageParser$13(this), new IncomingMessageParser$15(this) });
	}

	/**
	 * A refusal returns before any pipe is opened and never calls onFail; every other failure path
	 * ends in onFail for each callback.
	 */
	private boolean send(String toPeer, String command, OutgoingMessageCallBack[] callBacks)
	{
		MessageBean msgBean = new MessageBean();
		msgBean.setCommand(command);
		msgBean.setFrom(peerName);
		for (int i = 0; i < callBacks.length; i++)
		{
			if (!callBacks[i].validateBeforeSend())
			{
				log.info("send to " + toPeer + " refused: " + command);
				return false;
			}
		}
		// aEvent stays null if the failure comes before the event is built, so onFail can receive
		// a null event.
		OutputPipeEvent aEvent = null;
		String aErrMsg = "not sent";
		try
		{
			PipeService pipeService = P2PHelperService.getPipeService();
			PipeAdvertisement adv = new P2PAdvertisement().getPipeAdvertisement(toPeer, P2PHelperService.getPeerGroup());
			// This waits up to 20000 ms for the pipe to the peer to resolve.
			OutputPipe pipe = pipeService.createOutputPipe(adv, 20000);
			aEvent = new OutputPipeEvent(pipeService, pipe, adv.getPipeID().toString(), 0);
			Message msg = new Message();
			msg.addMessageElement(P2PHelperService.MESSAGE_NAME_SPACE, new StringMessageElement("command", command, null));
			msg.addMessageElement(P2PHelperService.MESSAGE_NAME_SPACE, new StringMessageElement("from", peerName, null));
			// before runs for every callback once the message is built. after runs whenever
			// pipe.send returns, even when it reports false.
			for (int i = 0; i < callBacks.length; i++)
				callBacks[i].before(aEvent);
			boolean sent = pipe.send(msg);
			pipe.close();
			for (int i = 0; i < callBacks.length; i++)
				callBacks[i].after(aEvent);
			// A false result falls through to the failure path with the message "not sent".
			if (sent)
				return true;
		}
		catch (Exception e)
		{
			aErrMsg = e.toString();
		}
		log.error("send to " + toPeer + " failed: " + command + ": " + aErrMsg);
		// onFail receives the bean holding the command and this peer's name, not the JXTA message.
		for (int i = 0; i < callBacks.length; i++)
			callBacks[i].onFail(aEvent, msgBean, aErrMsg);
		return false;
	}
}
