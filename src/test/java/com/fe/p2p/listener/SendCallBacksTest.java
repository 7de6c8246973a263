/*
 * Feeds four failed sends to onFail of IncomingMessageParser$15, each a MessageBean with only its
 * run command set. It then checks the failed-executions map that LoadBalancingQueue keeps: only
 * the well-formed command with a nonzero id, 4201, may be recorded, keyed by that id with the
 * failure text as value.
 */
package com.fe.p2p.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fe.p2p.MessageBean;
import com.fe.scheduler.balance.LoadBalancingQueue;

import org.junit.Test;

/** S6: $15 reads the execution id of a run command whose send failed. */
public class SendCallBacksTest {

	private void fail(String command) {
		MessageBean msgBean = new MessageBean();
		msgBean.setCommand(command);
		new IncomingMessageParser$15(null).onFail(null, msgBean, "unreachable " + command);
	}

	@Test
	public void failedRunReportsItsExecutionOnly() {
		// The cases are a well-formed command, a non-numeric id, a command one field short, and id
		// 0.
		fail("run:4201:a:b:c");
		fail("run:x:a:b:c");
		fail("run:4202:a:b");
		fail("run:0:a:b:c");
		assertEquals("unreachable run:4201:a:b:c", LoadBalancingQueue.getFailedExecutions().get(Integer.valueOf(4201)));
		assertFalse(LoadBalancingQueue.getFailedExecutions().containsKey(Integer.valueOf(4202)));
		assertFalse(LoadBalancingQueue.getFailedExecutions().containsKey(Integer.valueOf(0)));
		assertFalse(LoadBalancingQueue.getFailedExecutions().containsValue("unreachable run:x:a:b:c"));
	}
}
