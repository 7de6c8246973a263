/*
 * Captures System.out while Foo.main and TestQueueStack.main run, restoring it in finally, and
 * expects the trimmed output to be Foo's single line; TestQueueStack must print nothing.
 */
package com.fe.client;

import static org.junit.Assert.assertEquals;

import com.fe.scheduler.queuetest.TestQueueStack;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** S11: the two small mains. */
public class MainsTest {

	@Test
	public void fooPrintsItsPackageAndTestQueueStackRuns() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Foo.main(new String[0]);
			TestQueueStack.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals("p:package com.fe.client", out.toString().trim());
	}
}
