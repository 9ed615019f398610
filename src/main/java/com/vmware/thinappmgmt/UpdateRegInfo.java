/*
 * Sets one registry key on the repo service through the native RepoUpdateRegistry call, then exits
 * with 0 on success or 1 otherwise.
 */
package com.vmware.thinappmgmt;

public class UpdateRegInfo
{
	static private String serverIp;
	static private String serverPort;

	static private int updateRegistry(String registryKey, String registryValue )
	{
		int rc = 0;
		// Only the key is printed, never the value.
		System.out.printf("updateRegistry(): Setting registry key: " + registryKey + "\n");

		try
		{
			if ((rc = RepoServiceClient.RepoServiceClientLibrary.INSTANCE.RepoUpdateRegistry(serverIp, serverPort, registryKey, registryValue)) == 0)
			{
				System.out.printf("RepoUpdateRegistry() SUCCEEDED.\n\n");
			} else
			{
				System.out.printf("RepoUpdateRegistry() failed with error: %d\n\n", rc);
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
		// A wrong argument count prints usage and exits with 0 before any native call.
		if (args.length != 4)
		{
			System.out.printf("Number of args passed = %d\n", args.length);
			System.out.println("Usage: UpdateRegInfo <server ip address> <server port> <registry key name> <registry key value>");
			System.exit(0);
		}

		serverIp = args[0];
		serverPort = args[1];

		// Native failures and caught exceptions both map to exit status 1.
		System.exit(updateRegistry(args[2], args[3]) == 0 ? 0 : 1);
	}
}
