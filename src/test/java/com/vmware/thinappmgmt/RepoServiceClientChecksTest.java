/*
 * Runs RepoServiceClientTest as a separate program against the service from Stubs.servicePort and
 * checks each check's verdict and the event-log lines it prints. It then calls the client's
 * event-log and error-text native libraries directly. The first test empties eventlog.tsv first,
 * so the record count it expects covers only that run's records.
 */
package com.vmware.thinappmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import java.nio.file.Files;
import org.junit.Test;

/** RepoServiceClientTest, the program that checks every client library, run against the stand-ins. */
public class RepoServiceClientChecksTest
{
	@Test
	public void everyCheckSucceedsAndTheEventLogListsWhatItDid() throws Exception
	{
		String port = Stubs.servicePort();
		// The service numbers each record by the lines already in this file, so deleting it makes
		// the count printed below start from this run.
		Files.deleteIfExists(Stubs.STATE.resolve("eventlog.tsv"));
		String printed = Stubs.run(RepoServiceClientTest.class, "127.0.0.1", port, "example.test", "admin", "secret");

		// The whole output is the assertion message, so a failure shows every line the program
		// printed.
		assertFalse(printed, printed.contains("FAILED"));
		for (String check : new String[] { "GetErrorName", "GetErrorDescription", "UpdateRegistry", "DisableService",
			"EnableService", "ResetService", "EventLogs", "DomainJoin", "DomainUnjoin" })
		{
			assertTrue(check, printed.contains(check + " test SUCCEEDED."));
		}
		// Five records are expected, and the five descriptions below each account for one of them:
		// two registry writes, a disable, an enable and a reset.
		assertTrue(printed, printed.contains("Number of Event Logs = 5\n"));
		assertTrue(printed.contains("Description = Set registry key HorizonUrl to https://tenant1.example/\n"));
		assertTrue(printed.contains("Description = Set registry key RemoteRepoSharePath to \\\\fileserver1.example\\thinapps\n"));
		assertTrue(printed.contains("Description = Repo-Service disabled\n"));
		assertTrue(printed.contains("Description = Repo-Service enabled\n"));
		assertTrue(printed.contains("Description = Repo-Service reset"));
	}

	@Test
	public void eventLogReadsAtMostTheLimitFilteredBySourceAndRefusesOtherQueries() throws Exception
	{
		RepoServiceClient.EventLogClientLibrary eventLog = RepoServiceClient.EventLogClientLibrary.INSTANCE;
		PointerByReference log = new PointerByReference();
		// The count starts at -1, so a call that leaves it unchanged fails the checks below.
		IntByReference count = new IntByReference(-1);
		// Enabling writes a record first, so the log holds at least one record whatever earlier
		// tests left in it.
		assertEquals(0, RepoServiceClient.RepoServiceClientLibrary.INSTANCE.RepoEnableService("127.0.0.1", Stubs.servicePort()));
		assertEquals(0, eventLog.LWIOpenEventLog("127.0.0.1", log));
		try
		{
			// With 1 as the limit and an empty filter, exactly one record comes back even when the
			// log holds more.
			assertEquals(0, eventLog.LWIReadEventLog(log.getValue(), 0, 1, RepoServiceClient.stringToBytes(""), count, new PointerByReference()));
			assertEquals(1, count.getValue());
			// The filter is accepted, but no record's source matches it, so the count is 0.
			assertEquals(0, eventLog.LWIReadEventLog(log.getValue(), 0, 500, RepoServiceClient.stringToBytes("eventSource = 'Other'"), count, new PointerByReference()));
			assertEquals(0, count.getValue());
			// A filter on eventType is refused with a non-zero code; only the code is checked, not
			// the count.
			assertNotEquals(0, eventLog.LWIReadEventLog(log.getValue(), 0, 500, RepoServiceClient.stringToBytes("eventType = 'Error'"), count, new PointerByReference()));
		} finally
		{
			// The handle is closed even when an assertion above fails.
			eventLog.LWICloseEventLog(log.getValue());
		}
	}

	@Test
	public void unknownErrorCodesHaveNoName()
	{
		// An unknown code gives null for both the name and the description, not an empty string.
		assertNull(RepoServiceClient.AdvapiLibraryNoThr.INSTANCE.LwWin32ExtErrorToName(99999));
		assertNull(RepoServiceClient.AdvapiLibraryNoThr.INSTANCE.LwWin32ExtErrorToDescription(99999));
	}
}
