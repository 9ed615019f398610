package com.vmware.thinappmgmt;

import static org.junit.Assert.assertEquals;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import org.junit.Test;

public class RepoServiceClientLibraryTest
{
	@Test
	public void stringRoundTripsThroughNativeMemoryAsUtf16() throws Exception
	{
		String text = "eventSource = 'Repo-Service \u00e9\u4e2d'";
		byte[] bytes = RepoServiceClient.stringToBytes(text);
		Memory memory = new Memory(bytes.length);
		memory.write(0, bytes, 0, bytes.length);

		assertEquals(text, RepoServiceClient.bytesToString(memory));
	}

	@Test
	public void packageEntriesReadInNativeFieldOrder()
	{
		Memory name = new Memory(8);
		name.setString(0, "Firefox");
		Memory memory = new Memory(8 + 3 * Native.POINTER_SIZE + 8);
		memory.setInt(0, 1);
		memory.setInt(4, 7);
		memory.setPointer(8, name);
		memory.setInt(8 + 3 * Native.POINTER_SIZE, 1);
		memory.setInt(8 + 3 * Native.POINTER_SIZE + 4, 3);

		RepoServiceClient.RepoPackageContainer container = new RepoServiceClient.RepoPackageContainer(memory, 0);
		RepoServiceClient.RepoPackageEntry entry = new RepoServiceClient.RepoPackageEntry(memory, 8);
		assertEquals(1, container.count);
		assertEquals(7, container.totalCount);
		assertEquals("Firefox", entry.name.getString(0));
		assertEquals(1, entry.uploadedToHorizon);
		assertEquals(3, entry.appCount);
	}
}
