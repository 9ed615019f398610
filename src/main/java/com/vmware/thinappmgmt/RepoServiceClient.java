package com.vmware.thinappmgmt;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * JNA bindings to several native libraries, plus helpers for NUL-terminated UTF-16LE strings. Each
 * INSTANCE is loaded when its interface is first initialized, so a missing library fails at first
 * use rather than at startup.
 */
public class RepoServiceClient
{
	/**
	 * The name "domainjoin" is resolved by JNA's library search. RepoServiceClientTest sets
	 * jna.library.path before any INSTANCE is touched.
	 */
	public interface DomainJoinClientLibrary extends Library
	{
		/**
		 * To get library instance 
		 */
		DomainJoinClientLibrary INSTANCE = Native.loadLibrary(
			"domainjoin",
			DomainJoinClientLibrary.class
			);

		/**
		 * Join domain at the installed location
		 * 
		 * param domain Domain to join
		 * param ou Optional. Specify organizational unit in the computer account
		 * 	to create. Give full distinguished name of where to create
		 * 	param ou can be null
		 * param domainAdmin Domain admin's user name
		 * param domainAdminPassword Domain admin's password
		 * 
		 * return 	0    Success
		 *        others Error
		 */
		public int DJJoinDomain(
			String domain, 
			String ou, 
			String domainAdmin, 
			String domainAdminPassword
			);

		/**
			 * Unjoin domain from the installed location
			 * 
			 * param domainAdmin Domain admin's user name
			 * param domainAdminPassword Domain admin's password
			 * 
			 * return	0    Success 
			 *        others Error
			 */
		public int DJUnjoinDomain(
			String domainAdmin, 
			String domainAdminPassword
			);
	}

	public interface RepoServiceClientLibrary extends Library
	{
		/**
		 * To get library instance 
		 */
		RepoServiceClientLibrary INSTANCE = Native.loadLibrary(
			"tarepo_client", 
			RepoServiceClientLibrary.class
			);

		/**
		 * Update a registry key in the registry as set by the calling method
		 * 
		 * param serverIp Ip address of the Repo-Service
		 * param serverPort Service port of the Repo-service
		 * param registryKey Registry key name to update
		 * param registryValue Value to store in the registry key
		 * 
		 * return 0    Success
		 *        others Error
		 */
		public int RepoUpdateRegistry(String serverIp, 
			String serverPort, 
			String registryKey, 
			String registryValue
			);

		/**
		 * Force the import of thinapp packages from the Repo-Service to Horizon
		 * 
		 * param serverIp Ip address of the Repo-Service
		 * param serverPort Service port of the Repo-service
		 */
		public int RepoForceImport(String serverIp, 
			String serverPort, 
			String sharePath,
			int cacheInMemory, 
			String credUserName, 
			String credPasswd, 
			String credDomain, 
			int isDHCPEnabled, 
			String dnsName, 
			String popupMessageText, 
			String backgroundImportFilesDir, 
			String syncLogFilesDir, 
			PointerByReference errorMessage
			);

		/**
		 * Update values in the registry for the remote repository share path and credentials
		 * 
		 * param serverIp Ip address of the Repo-Service
		 * param serverPort Service port of the Repo-service
		 * param cacheInMemory Flag to indicate whether to cache the remote share repository's credentials in memory in the repo service
		 * param sharePath remote repository share path
		 * param user user name to use for connecting to remote repo
		 * param Password password to use for connecting to remote repo
		 * param Domain domain to use for connecting to remote repo
		 * 
		 * return 0    Success
		 *        others Error
		 */
		public int RepoSetSharePathAndCredentials(String serverIp, 
			String serverPort, 
			int cacheInMemory, 
			String sharePath, 
			String user, 
			String password, 
			String domain
			);

		/**
		 * Enable the Repo-Service client
		 * 
		 * param serverIp Ip address of the Repo-Service
		 * param serverPort Service port of the Repo-service
		 * 
		 * return 0    Success
		 *        others Error
		 */
		public int RepoEnableService(String serverIp, String serverPort);

		/**
		 * Disable the Repo-Service client
		 * 
		 * param serverIp Ip address of the Repo-Service
		 * param serverPort Service port of the Repo-service
		 * 
		 * return 0    Success
		 *        others Error
		 */
		public int RepoDisableService(String serverIp, String serverPort);

		/**
		 * Reset the Repo-Service client
		 * 
		 * param serverIp Ip address of the Repo-Service
		 * param serverPort Service port of the Repo-service
		 * 
		 * return 0    Success
		 *        others Error
		 */
		public int RepoResetService(String serverIp, String serverPort);

	}

	/**
	 * A handle returned through phLog by LWIOpenEventLog is passed to LWIReadEventLog and
	 * LWICloseEventLog. The query is raw bytes; stringToBytes builds the NUL-terminated UTF-16LE
	 * form the test sends.
	 */
	public interface EventLogClientLibrary extends Library
	{
		EventLogClientLibrary INSTANCE = Native.loadLibrary(
			"eventlog",
			EventLogClientLibrary.class
			);

		/**
		 * Open event log
		 * @param serverName - Server name
		 * @param phLog - Event handle. To be used while closing the handle.
		 * @return code
		 */
		public int LWIOpenEventLog(String serverName, PointerByReference phLog);

		/**
		 * Read event log
		 * @param hLog - Event log handle
		 * @param query - Event query
		 * @param numRecords - The number of records in pRecords
		 * @param pRecords - Array of event records 
		 * @return code
		 */
		public int LWIReadEventLog(Pointer hLog, int flags, int recordId, byte[] query, IntByReference numRecords, PointerByReference pRecords);

		/**
		 * Close event log handle 
		 * @param hLog - Event handle
		 * @return code
		 */
		public int LWICloseEventLog(Pointer hLog);
	}
	
	/**
	 * The String returns are converted by JNA from native char pointers. The interface comment
	 * says a null name means the number is unknown.
	 */
	public interface AdvapiLibraryNoThr extends Library
	{
		AdvapiLibraryNoThr INSTANCE = Native.loadLibrary(
			"lwadvapi_nothr", AdvapiLibraryNoThr.class);

		/**
		 * @param errNum - ERROR number
		 * @return errorName - Name of the error. null if no error is found
		 */
		public String LwWin32ExtErrorToName(int errNum);

		/**
		 * @param errNum - ERROR number
		 * @return errorDescription - Description text of the error
		 */
		public String LwWin32ExtErrorToDescription(int errNum);
	}

	/**
	 * The FieldOrder must match the native struct layout, because JNA derives field offsets and
	 * size() from it using platform alignment. The string fields are kept as raw pointers, so
	 * decoding is left to the caller.
	 */
	@Structure.FieldOrder({"name", "desc", "guid", "uploadedToHorizon", "appCount"})
	public static class RepoPackageEntry extends Structure
	{
		public Pointer name;
		public Pointer desc;
		public Pointer guid;
		public int uploadedToHorizon;
		public int appCount;

		public RepoPackageEntry()
		{
			super();
		}

		// Overlays the struct on existing native memory at p plus offset, then copies the fields
		// into Java. No memory is allocated, so p must stay valid. To step through an array, use
		// offset = i * size().
		public RepoPackageEntry(Pointer p, int offset)
		{
			super();
			useMemory(p, offset);
			read();
		}
	}

	@Structure.FieldOrder({"count", "totalCount"})
	public static class RepoPackageContainer extends Structure
	{
		public int count;
		public int totalCount;

		public RepoPackageContainer(Pointer p, int offset)
		{
			super();
			useMemory(p, offset);
			read();
		}
	}

	/**
	 * Same layout rule applies. Pointer fields are copied as addresses and still point into native
	 * memory after read().
	 */
	@Structure.FieldOrder({"recordId", "tableCategoryId", "type", "dateTime", "source", "category", "sourceId", "user", "computer", "description", "data"})
	public static class EventLogRecord extends Structure
	{
		public int recordId;
		public Pointer tableCategoryId;
		public Pointer type;
		public int dateTime;
		public Pointer source;
		public Pointer category;
		public int sourceId;
		public Pointer user;
		public Pointer computer;
		public Pointer description;
		public Pointer data;

		// Used without native memory, for example to get size() as the stride between records.
		public EventLogRecord()
		{
			super();
		}

		public EventLogRecord(Pointer p, int offset)
		{
			super();
			useMemory(p, offset);
			read();
		}
	}

	/**
	 * Reads a UTF-16LE string that ends at the first two-byte zero unit. p must be non-null and
	 * terminated, or the scan runs past the data. If the first unit is zero, the result is an
	 * empty string.
	 */
	public static String bytesToString(Pointer p) throws Exception
	{
		// Only aligned 2-byte units are checked. For "H" followed by U+0100 (48 00 00 01), the
		// zero bytes at offsets 1 and 2 do not end the scan.
		int index = 0;
		byte[] data = null;

		// Search for null character which is 2 bytes long
		while ((data = p.getByteArray(index * 2, 2))[0] != 0 || data[1] != 0)
		{
			index++;
		}

		// index counts code units before the terminator. For "Hi" (48 00 69 00 00 00) index is 2,
		// so 4 bytes are decoded.
		data = p.getByteArray(0, index * 2);
		return new String(data, "UTF-16LE");
	}

	/**
	 * Returns str as UTF-16LE plus a two-byte zero terminator, for native wide-string parameters.
	 * A null str throws.
	 */
	public static byte[] stringToBytes(String str) throws Exception
	{
		// String.length() counts UTF-16 code units, and UTF-16LE writes no BOM. strBytes therefore
		// fills exactly length*2 bytes. For example, "abc" gives 8 bytes: 61 00 62 00 63 00 00 00.
		byte[] buff = new byte[str.length() * 2 + 2];
		byte[] strBytes;

		strBytes = str.getBytes("UTF-16LE");
		System.arraycopy(strBytes, 0, buff, 0, strBytes.length);
		buff[buff.length - 2] = 0;
		buff[buff.length - 1] = 0;
		return buff;
	}


}
