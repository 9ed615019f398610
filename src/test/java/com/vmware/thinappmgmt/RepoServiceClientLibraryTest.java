/*
 * Calls RepoServiceClientLibrary in this JVM through JNA against the shared service, then checks
 * the effects in the service's registry file and event log. The last two tests need no service.
 * They check the UTF-16 string conversion and the field layout of the package structures on native
 * memory built by hand.
 */
package com.vmware.thinappmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.ptr.PointerByReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import org.junit.Test;

public class RepoServiceClientLibraryTest
{
	static final RepoServiceClient.RepoServiceClientLibrary REPO = RepoServiceClient.RepoServiceClientLibrary.INSTANCE;

	@Test
	public void setSharePathStoresThePasswordOnlyWhenNotCachedInMemory() throws Exception
	{
		String port = Stubs.servicePort();

		// The third argument 0 makes the service store the password in its registry.
		assertEquals(0, REPO.RepoSetSharePathAndCredentials("127.0.0.1", port, 0, "/srv/thinapps", "svc-repo", "s3cret", "example.test"));
		Properties registry = Stubs.registry();
		assertEquals("/srv/thinapps", registry.getProperty("RemoteRepoSharePath"));
		assertEquals("svc-repo", registry.getProperty("RemoteRepoUser"));
		assertEquals("example.test", registry.getProperty("RemoteRepoDomain"));
		assertEquals("s3cret", registry.getProperty("RemoteRepoPassword"));

		// With 1 as the third argument, the password is kept in memory and the stored key is
		// removed. The path change shows the call took effect.
		assertEquals(0, REPO.RepoSetSharePathAndCredentials("127.0.0.1", port, 1, "/srv/thinapps2", "svc-repo", "s3cret", "example.test"));
		assertEquals("/srv/thinapps2", Stubs.registry().getProperty("RemoteRepoSharePath"));
		// Stubs.registry is read again after each call, because the service rewrites the file on
		// every change.
		assertFalse(Stubs.registry().containsKey("RemoteRepoPassword"));
	}

	@Test
	public void forceImportSucceedsOnlyWhileTheServiceIsEnabled() throws Exception
	{
		String port = Stubs.servicePort();
		// A temporary folder with one empty file; the service logs an "Imported package" record
		// for each entry it lists in the share.
		Path share = Files.createTempDirectory("thinapps");
		Files.createFile(share.resolve("Firefox.dat"));
		PointerByReference error = new PointerByReference();

		// The enabled flag persists in the shared service's registry across tests, so it is set
		// here rather than assumed.
		assertEquals(0, REPO.RepoEnableService("127.0.0.1", port));
		assertEquals(0, forceImport(port, share, error));
		// On success the error pointer stays null.
		assertNull(error.getValue());
		assertTrue(Files.readString(Stubs.STATE.resolve("eventlog.tsv")).contains("Imported package Firefox.dat"));
		// A subfolder that doesn't exist gives a non-zero code and an error text naming the
		// problem.
		assertNotEquals(0, forceImport(port, share.resolve("missing"), error));
		assertTrue(error.getValue().getString(0).contains("not an existing folder"));

		assertEquals(0, REPO.RepoDisableService("127.0.0.1", port));
		try
		{
			assertNotEquals(0, forceImport(port, share, error));
			assertTrue(error.getValue().getString(0).contains("disabled"));
		} finally
		{
			// Re-enabling in finally keeps a failed assertion from leaving the shared service
			// disabled for later tests.
			REPO.RepoEnableService("127.0.0.1", port);
		}
	}

	static int forceImport(String port, Path share, PointerByReference error)
	{
		// Only the share path varies between calls; the credentials, flags and texts are the same
		// every time.
		return REPO.RepoForceImport("127.0.0.1", port, share.toString(), 1, "svc-repo", "s3cret", "example.test", 0,
			"appliance.example.test", "Importing", "", "", error);
	}

	@Test
	public void stringRoundTripsThroughNativeMemoryAsUtf16() throws Exception
	{
		// The accented and CJK characters make sure the conversion handles characters outside
		// ASCII.
		String text = "eventSource = 'Repo-Service \u00e9\u4e2d'";
		byte[] bytes = RepoServiceClient.stringToBytes(text);
		Memory memory = new Memory(bytes.length);
		memory.write(0, bytes, 0, bytes.length);

		assertEquals(text, RepoServiceClient.bytesToString(memory));
	}

	@Test
	public void packageEntriesReadInNativeFieldOrder()
	{
		// Eight bytes hold the seven-letter name plus its terminating NUL.
		Memory name = new Memory(8);
		name.setString(0, "Firefox");
		// The block holds two ints (8 bytes), three pointers and two more ints. With 8-byte
		// pointers the last two ints sit at offsets 32 and 36, for a 40-byte block.
		Memory memory = new Memory(8 + 3 * Native.POINTER_SIZE + 8);
		memory.setInt(0, 1);
		memory.setInt(4, 7);
		memory.setPointer(8, name);
		memory.setInt(8 + 3 * Native.POINTER_SIZE, 1);
		memory.setInt(8 + 3 * Native.POINTER_SIZE + 4, 3);

		// The container is read from offset 0 and the entry from offset 8, so one block serves
		// both. The entry's name is its first pointer, and its two ints follow the three pointers.
		RepoServiceClient.RepoPackageContainer container = new RepoServiceClient.RepoPackageContainer(memory, 0);
		RepoServiceClient.RepoPackageEntry entry = new RepoServiceClient.RepoPackageEntry(memory, 8);
		assertEquals(1, container.count);
		assertEquals(7, container.totalCount);
		assertEquals("Firefox", entry.name.getString(0));
		assertEquals(1, entry.uploadedToHorizon);
		assertEquals(3, entry.appCount);
	}
}
