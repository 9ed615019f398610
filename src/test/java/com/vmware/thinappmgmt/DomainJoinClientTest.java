/*
 * Runs DomainJoinClient as its own program through Stubs.run, then checks the verdict it prints,
 * its exit status and the domainjoin file it leaves in the state folder. Each test starts with
 * that file deleted, so a join recorded by one test never carries into another.
 */
package com.vmware.thinappmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Before;
import org.junit.Test;

public class DomainJoinClientTest
{
	static final Path JOINED = Stubs.STATE.resolve("domainjoin");

	@Before
	public void notJoined() throws Exception
	{
		// Without this delete, a join left by an earlier test would make the unjoin in the failure
		// test succeed and the invalid-operation test find the file.
		Files.deleteIfExists(JOINED);
	}

	static String run(String operation, String domain, String admin) throws Exception
	{
		// Unlike the other tests, this one never calls Stubs.servicePort, so port 7070 is passed
		// as it stands.
		return Stubs.run(DomainJoinClient.class, "127.0.0.1", "7070", operation, domain, admin, "secret");
	}

	@Test
	public void joinRecordsTheDomainAndUnjoinRemovesIt() throws Exception
	{
		assertTrue(run("join", "example.test", "admin").contains("DomainJoin SUCCEEDED."));
		assertEquals(0, Stubs.exitStatus);
		assertEquals("domain=example.test\nou=(none)\nadmin=admin\n", Files.readString(JOINED));

		assertTrue(run("unjoin", "example.test", "admin").contains("DomainUnjoin SUCCEEDED."));
		assertFalse(Files.exists(JOINED));
	}

	@Test
	public void failsWithoutAnAdminOrWhenNotJoined() throws Exception
	{
		// An empty admin name must make the join fail with exit status 1.
		assertTrue(run("join", "example.test", "").contains("DomainJoin FAILED."));
		assertEquals(1, Stubs.exitStatus);
		assertTrue(run("unjoin", "example.test", "admin").contains("DomainUnjoin FAILED."));
		assertEquals(1, Stubs.exitStatus);
	}

	@Test
	public void anyOtherOperationIsInvalidAndChangesNothing() throws Exception
	{
		assertTrue(run("rejoin", "example.test", "admin").contains("Invalid operation."));
		assertEquals(1, Stubs.exitStatus);
		assertFalse(Files.exists(JOINED));
	}
}
