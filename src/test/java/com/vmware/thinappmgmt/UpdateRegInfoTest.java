/*
 * Runs UpdateRegInfo as its own program. The first test runs it against the shared service and
 * checks the registry key it sets. The second runs it against a port where nothing listens,
 * expecting a non-zero error code in the output and exit status 1.
 */
package com.vmware.thinappmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpdateRegInfoTest
{
	@Test
	public void setsTheKeyInTheServiceRegistry() throws Exception
	{
		String port = Stubs.servicePort();
		String printed = Stubs.run(UpdateRegInfo.class, "127.0.0.1", port, "HorizonUrl", "https://tenant1.example/");

		assertTrue(printed, printed.contains("RepoUpdateRegistry() SUCCEEDED."));
		assertEquals(0, Stubs.exitStatus);
		assertEquals("https://tenant1.example/", Stubs.registry().getProperty("HorizonUrl"));
	}

	@Test
	public void reportsTheErrorWhenNoServiceListens() throws Exception
	{
		// freePort returns a port it has just closed, so no service listens there.
		String port = Stubs.freePort();
		String printed = Stubs.run(UpdateRegInfo.class, "127.0.0.1", port, "HorizonUrl", "https://tenant2.example/");

		assertTrue(printed, printed.matches("(?s).*RepoUpdateRegistry\\(\\) failed with error: [1-9][0-9]*\n.*"));
		assertEquals(1, Stubs.exitStatus);
	}
}
