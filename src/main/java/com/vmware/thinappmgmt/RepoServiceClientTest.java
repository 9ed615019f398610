/*
 * Exercises the native repo-service, event-log, error-lookup and domain-join bindings against a
 * live server and prints each outcome. main stores the five arguments in static fields that the
 * helpers read. It then runs the helpers in a fixed order: error lookups, two registry writes,
 * disable, enable, reset, event logs, and finally domain join and unjoin. Each helper returns 0 on
 * success, the native code on a native failure, or 1 when it catches an exception. main prints a
 * verdict for each test but neither stops early nor sets an exit status.
 */
package com.vmware.thinappmgmt;

import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public class RepoServiceClientTest
{
	static private String serverIp;
	static private String serverPort;
	static private String domain;
	static private String domainAdmin;
	static private String domainAdminPassword;
	static private String ou;

	/**
	 * This block runs when the class initializes, before main reaches any INSTANCE field, and each
	 * binding loads its library when that field is first used. The search path therefore has to be
	 * set here, not later.
	 */
	static
	{
		System.setProperty("jna.library.path", "/opt/vmware/tam/lib64:/opt/likewise/lib64");
	}

	/**
	 * Uses the shared domain and admin fields; main leaves ou null, so no organizational unit is
	 * sent.
	 */
	static private int testDomainJoin()
	{
		int rc = 0;

		System.out.printf("Domain join params are, domain=" + domain +
			", domainAdmin=" + domainAdmin +
			", domainAdminPassword=" + "********" +
			", ou=" + ou +
			"\n");

		rc = RepoServiceClient.DomainJoinClientLibrary.INSTANCE.DJJoinDomain(domain, ou, domainAdmin, domainAdminPassword);
		if (rc == 0)
		{
			System.out.printf("DJJoinDomain SUCCEEDED.\n");
		} else
		{
			System.out.printf("DJJoinDomain FAILED with error code = %d.\n", rc);
		}

		return rc;
	}

	/**
	 * Unlike the join, this logs nothing before the call and needs only the admin name and
	 * password.
	 */
	static private int testDomainUnjoin()
	{
		int rc = 0;

		rc = RepoServiceClient.DomainJoinClientLibrary.INSTANCE.DJUnjoinDomain(domainAdmin, domainAdminPassword);
		if (rc == 0)
		{
			System.out.printf("DJUnjoinDomain SUCCEEDED.\n");
		} else
		{
			System.out.printf("DJUnjoinDomain FAILED with error code = %d.\n", rc);
		}

		return rc;
	}

	/**
	 * Writes two real keys on the server. The second call overwrites rc, so only the printed lines
	 * tell the two outcomes apart.
	 */
	static private void testUpdatingVariousRegistryKeys()
	{
		int rc = 0;

		if ((rc = testUpdateRegistry("HorizonUrl", "https://tenant1.example/")) == 0)
		{
			System.out.printf("UpdateRegistry test SUCCEEDED.\n\n");
		} else
		{
			System.out.printf("UpdateRegistry test FAILED.\n\n");
		}

		if ((rc = testUpdateRegistry("RemoteRepoSharePath", "\\\\fileserver1.example\\thinapps")) == 0)
		{
			System.out.printf("UpdateRegistry test SUCCEEDED.\n\n");
		} else
		{
			System.out.printf("UpdateRegistry test FAILED.\n\n");
		}
	}

	/**
	 * Returns the native code as is, so callers see 0, the library's error number, or 1 if an
	 * exception is caught.
	 */
	static private int testUpdateRegistry(String registryKey, String registryValue )
	{
		int rc = 0;
		System.out.printf("testUpdateRegistry(): Setting key: " + registryKey + " to value: " + registryValue + "\n");

		try
		{
			if ((rc = RepoServiceClient.RepoServiceClientLibrary.INSTANCE.RepoUpdateRegistry(serverIp, serverPort, registryKey, registryValue)) == 0)
			{
				System.out.printf("RepoUpdateRegistry() SUCCEEDED.\n");
			} else
			{
				System.out.printf("RepoUpdateRegistry() failed with error: %d\n", rc);
			}

		} catch (Exception ex)
		{
			System.out.printf("Exception message = %s\n", ex.getMessage());
			return 1;
		}
		return rc;
	}

	static private int testEventLogs()
	{
		System.out.printf("testEventLogs() \n");

		int rc = 0;

		try
		{
			// Open the event logs
			PointerByReference eventLog = new PointerByReference();
			// The open call fills eventLog with the handle that the read and close calls take. On
			// a nonzero code the method returns before that handle is used.
			rc = RepoServiceClient.EventLogClientLibrary.INSTANCE.LWIOpenEventLog(serverIp, eventLog);
			if (rc != 0)
			{
				System.out.printf("LWIOpenEventLog() failed with error: %d\n", rc);
				return rc;
			}

			// Read the event logs
			IntByReference recordCount = new IntByReference();
			PointerByReference records = new PointerByReference();
			// stringToBytes encodes the query as UTF-16LE followed by a two-byte zero terminator;
			// this 36-character query becomes a 74-byte array.
			byte[] query = RepoServiceClient.stringToBytes("eventSource = 'ThinApp Repo-Service'");
			// Passes 0 as flags and 500 as recordId. On success, recordCount holds the number of
			// records returned and records points to them stored back to back.
			rc = RepoServiceClient.EventLogClientLibrary.INSTANCE.LWIReadEventLog(eventLog.getValue(), 0, 500, query, recordCount, records);

			if (rc != 0)
			{
				System.out.printf("LWIReadEventLog() failed with error: %d\n", rc);
				return rc;
			}

			// Print the event logs 
			int sizeofRecord = new RepoServiceClient.EventLogRecord().size();
			System.out.printf("Number of Event Logs = %d\n", recordCount.getValue());
			for (int i = 0; i < recordCount.getValue(); i++)
			{
				// Each record is read from the returned block at offset i times the structure
				// size, so entry 2 starts 2 * sizeofRecord bytes in. This works only while
				// EventLogRecord's field order matches the native layout.
				RepoServiceClient.EventLogRecord record = new RepoServiceClient.EventLogRecord(records.getValue(), (i * sizeofRecord));
				System.out.printf("Event log Entry = %d\n", i);
				System.out.printf("... Record Id: %d\n", record.recordId);
				// Every string field is a pointer that may be null, and calling getString on a
				// null field would throw NullPointerException, so each field is checked first.
				if (record.tableCategoryId != null)
				{
					System.out.printf("... Table = %s\n", record.tableCategoryId.getString(0));
				}
				if (record.type != null)
				{
					System.out.printf("... Type = %s\n", record.type.getString(0));
				}
				System.out.printf("... DateTime: %d\n", record.dateTime);
				if (record.source != null)
				{
					System.out.printf("... Source = %s\n", record.source.getString(0));
				}
				if (record.category != null)
				{
					System.out.printf("... Ctaegory = %s\n", record.category.getString(0));
				}
				System.out.printf("... Source Id: %d\n", record.sourceId);
				if (record.user != null)
				{
					System.out.printf("... User = %s\n", record.user.getString(0));
				}
				if (record.computer != null)
				{
					System.out.printf("... Computer = %s\n", record.computer.getString(0));
				}
				if (record.description != null)
				{
					System.out.printf("... Description = %s\n", record.description.getString(0));
				}
				if (record.data != null)
				{
					System.out.printf("... Data = %s\n", record.data.getString(0));
				}
			}

			// Close the event log
			rc = RepoServiceClient.EventLogClientLibrary.INSTANCE.LWICloseEventLog(eventLog.getValue());
			// Close is reached only after a successful read, and its own failure code is returned.
			if (rc != 0)
			{
				System.out.printf("LWICloseEventLog() failed with error: %d\n", rc);
				return rc;
			}
		} catch (Exception ex)
		{
			System.out.printf("Exception message = %s\n", ex.getMessage());
			return 1;
		}

		return 0;
	}

	/**
	 * Enable, disable and reset share one shape: a nonzero native code is printed and returned,
	 * and a caught exception yields 1.
	 */
	static private int testEnableService()
	{
		int rc = 0;

		try
		{
			if ((rc = RepoServiceClient.RepoServiceClientLibrary.INSTANCE.RepoEnableService(serverIp, serverPort)) != 0)
			{
				System.out.printf("RepoEnableService() failed with error: %d\n", rc);
			}

		} catch (Exception ex)
		{
			System.out.printf("Exception message = %s\n", ex.getMessage());
			return 1;
		}
		return rc;
	}

	static private int testDisableService()
	{
		int rc = 0;

		try
		{
			if ((rc = RepoServiceClient.RepoServiceClientLibrary.INSTANCE.RepoDisableService(serverIp, serverPort)) != 0)
			{
				System.out.printf("RepoDisableService() failed with error: %d\n", rc);
			}

		} catch (Exception ex)
		{
			System.out.printf("Exception message = %s\n", ex.getMessage());
			return 1;
		}
		return rc;
	}

	static private int testResetService()
	{
		int rc = 0;

		try
		{
			if ((rc = RepoServiceClient.RepoServiceClientLibrary.INSTANCE.RepoResetService(serverIp, serverPort)) != 0)
			{
				System.out.printf("RepoResetService() failed with error: %d\n", rc);
			}

		} catch (Exception ex)
		{
			System.out.printf("Exception message = %s\n", ex.getMessage());

			return 1;
		}
		return rc;
	}

	static private int testGetErrorName()
	{
		int rc = 0;

		try
		{
			// Looks up the fixed error number 2; a null name counts as a failure.
			String errorName = RepoServiceClient.AdvapiLibraryNoThr.INSTANCE.LwWin32ExtErrorToName(2);
			if (errorName == null)
			{
				System.out.printf("LwWin32ExtErrorToName() failed to return errorName.\n");
				rc = 1;
			} else
			{
				System.out.printf("LwWin32ExtErrorToName() returned errorName: %s\n", errorName);
			}
		} catch (Exception ex)
		{
			System.out.printf("Exception message = %s\n", ex.getMessage());
			return 1;
		}
		return rc;
	}

	static private int testGetErrorDescription()
	{
		int rc = 0;

		try
		{
			String errorDescription = RepoServiceClient.AdvapiLibraryNoThr.INSTANCE.LwWin32ExtErrorToDescription(2);
			if (errorDescription == null)
			{
				System.out.printf("LwWin32ExtErrorToDescription() failed to return errorDescription.\n");
				rc = 1;
			} else
			{
				System.out.printf("LwWin32ExtErrorToDescription() returned errorDescription: %s\n", errorDescription);
			}
		} catch (Exception ex)
		{
			System.out.printf("Exception message = %s\n", ex.getMessage());
			return 1;
		}

		return rc;
	}

	public static void main(String[] args)
	{
		// Exactly five arguments are required; otherwise usage is printed and the process exits
		// with status 0 before any test runs.
		if (args.length != 5)
		{
			System.out.printf("Number of args passed = %d\n", args.length);
			System.out.println("Usage: RepoService <server ip address> <server port> <domain> <domainAdmin><domainAdminPassword>");
			System.exit(0);
		}

		serverIp = args[0];
		serverPort = args[1];
		domain = args[2];
		domainAdmin = args[3];
		domainAdminPassword = args[4];
		ou = null;

		int rc = 0;

		if ((rc = testGetErrorName()) == 0)
		{
			System.out.printf("GetErrorName test SUCCEEDED.\n\n");
		} else
		{
			System.out.printf("GetErrorName test FAILED.\n\n");
		}

		if ((rc = testGetErrorDescription()) == 0)
		{
			System.out.printf("GetErrorDescription test SUCCEEDED.\n\n");
		} else
		{
			System.out.printf("GetErrorDescription test FAILED.\n\n");
		}

		testUpdatingVariousRegistryKeys();

		if ((rc = testDisableService()) == 0)
		{
			System.out.printf("DisableService test SUCCEEDED.\n\n");
		} else
		{
			System.out.printf("DisableService test FAILED.\n\n");
		}

		if ((rc = testEnableService()) == 0)
		{
			System.out.printf("EnableService test SUCCEEDED.\n\n");
		} else
		{
			System.out.printf("EnableService test FAILED.\n\n");
		}

		if ((rc = testResetService()) == 0)
		{
			System.out.printf("ResetService test SUCCEEDED.\n\n");
		} else
		{
			System.out.printf("ResetService test FAILED.\n\n");
		}

		if ((rc = testEventLogs()) == 0)
		{
			System.out.printf("EventLogs test SUCCEEDED.\n\n");
		} else
		{
			System.out.printf("EventLogs test FAILED.\n\n");
		}

		// Join and unjoin run last, using the domain and admin credentials from the command line.
		if ((rc = testDomainJoin()) == 0)
		{
			System.out.printf("DomainJoin test SUCCEEDED.\n\n");
		} else
		{
			System.out.printf("DomainJoin test FAILED.\n\n");
		}

		if ((rc = testDomainUnjoin()) == 0)
		{
			System.out.printf("DomainUnjoin test SUCCEEDED.\n\n");
		} else
		{
			System.out.printf("DomainUnjoin test FAILED.\n\n");
		}
	}
}
