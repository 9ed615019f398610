/*
 * Starts the Repo-Service program at most once per test JVM, on a free port, and hands the same
 * port to every later caller. It also runs programs in child JVMs and reads the service's registry
 * file. STATE comes from THINAPP_STUB_STATE, which must be set, since Paths.get fails on null.
 * exitStatus is shared and holds only the last run's status, so read it right after run.
 */
package com.vmware.thinappmgmt;

import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** The stand-ins of stubs/ as the tests use them: the Repo-Service, started once, and its state folder. */
class Stubs
{
	static final Path STATE = Paths.get(System.getenv("THINAPP_STUB_STATE"));
	static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
	static String port;
	static int exitStatus;

	/**
	 * Synchronized so two callers can't both see a null port and start two services.
	 */
	static synchronized String servicePort() throws Exception
	{
		if (port == null)
		{
			port = freePort();
			Process service = new ProcessBuilder(JAVA, "stubs/RepoService.java", port).inheritIO().start();
			// The service process is destroyed when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(service::destroy));
			// The port is probed up to 101 times, 200 ms apart (about 20 seconds), and the last
			// connection failure is rethrown. The probe sends no bytes.
			for (int tries = 0; ; tries++)
			{
				try (Socket probe = new Socket("127.0.0.1", Integer.parseInt(port)))
				{
					break;
				} catch (Exception notYet)
				{
					if (tries == 100)
					{
						throw notYet;
					}
					Thread.sleep(200);
				}
			}
		}
		return port;
	}

	static String freePort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return String.valueOf(socket.getLocalPort());
		}
	}

	static Properties registry() throws Exception
	{
		Properties registry = new Properties();
		try (Reader in = Files.newBufferedReader(STATE.resolve("registry.properties")))
		{
			registry.load(in);
		}
		return registry;
	}

	/** Runs a program in its own JVM, as its users start it; returns what it printed and keeps its exit status. */
	static String run(Class<?> program, String... args) throws Exception
	{
		List<String> command = new ArrayList<>(List.of(JAVA, "-cp", System.getProperty("java.class.path"), program.getName()));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe; stderr is
		// merged into it.
		String printed = new String(process.getInputStream().readAllBytes());
		exitStatus = process.waitFor();
		return printed;
	}
}
