/*
 * Stand-in for the Repo-Service of the ThinApp management appliance, which can't be had here.
 * Run as: java stubs/RepoService.java <port>. It listens on 127.0.0.1 only. A request is the
 * operation and its arguments, each ending in a NUL, up to the end of the stream (see
 * stubs/tarepo_client.c); the answer is "<code>\0<message>". Its registry and its event log are
 * files in the stand-ins' state folder, $THINAPP_STUB_STATE (default stubs/state).
 */
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RepoService
{
	static final int ERROR_INVALID_FUNCTION = 1;
	static final int ERROR_PATH_NOT_FOUND = 3;
	static final int ERROR_SERVICE_DISABLED = 1058;

	static Path registryFile;
	static Path eventLogFile;
	static Properties registry = new Properties();
	static String cachedPassword;
	static String computer;

	public static void main(String[] args) throws Exception
	{
		Path state = Paths.get(System.getenv().getOrDefault("THINAPP_STUB_STATE", "stubs/state"));
		Files.createDirectories(state);
		registryFile = state.resolve("registry.properties");
		eventLogFile = state.resolve("eventlog.tsv");
		computer = InetAddress.getLocalHost().getHostName();
		loadRegistry();

		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()))
		{
			while (true)
			{
				try (Socket client = server.accept())
				{
					byte[] request = client.getInputStream().readAllBytes();
					if (request.length > 0) // else only a probe of the port
					{
						String answer = handle(new String(request, StandardCharsets.UTF_8).split("\0", -1));
						client.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
					}
				}
			}
		}
	}

	// Does the request's work, logs it, and answers "<code>\0<message>".
	static String handle(String[] request) throws IOException
	{
		String operation = request[0];
		int code = 0;
		String message;

		switch (operation)
		{
		case "RepoUpdateRegistry":
			registry.setProperty(request[1], request[2]);
			saveRegistry();
			message = String.format("Set registry key %s to %s", request[1], request[2]);
			break;
		case "RepoSetSharePathAndCredentials":
			registry.setProperty("RemoteRepoSharePath", request[2]);
			registry.setProperty("RemoteRepoUser", request[3]);
			registry.setProperty("RemoteRepoDomain", request[5]);
			cachedPassword = request[1].equals("0") ? null : request[4];
			if (cachedPassword == null)
			{
				registry.setProperty("RemoteRepoPassword", request[4]);
			} else
			{
				registry.remove("RemoteRepoPassword");
			}
			saveRegistry();
			message = String.format("Set the remote repository share path to %s for user %s\\%s, password %s",
				request[2], request[5], request[3], cachedPassword == null ? "stored" : "cached in memory");
			break;
		case "RepoEnableService":
		case "RepoDisableService":
			registry.setProperty("ServiceEnabled", operation.equals("RepoEnableService") ? "1" : "0");
			saveRegistry();
			message = operation.equals("RepoEnableService") ? "Repo-Service enabled" : "Repo-Service disabled";
			break;
		case "RepoResetService":
			cachedPassword = null;
			loadRegistry();
			message = "Repo-Service reset: cached credentials dropped, registry read again";
			break;
		case "RepoForceImport":
			Path share = Paths.get(request[1]);
			if (registry.getProperty("ServiceEnabled", "1").equals("0"))
			{
				code = ERROR_SERVICE_DISABLED;
				message = "Cannot import: the Repo-Service is disabled";
			} else if (request[1].isEmpty() || !Files.isDirectory(share))
			{
				code = ERROR_PATH_NOT_FOUND;
				message = String.format("Cannot import: share path %s is not an existing folder", request[1]);
			} else
			{
				List<Path> packages;
				try (Stream<Path> entries = Files.list(share))
				{
					packages = entries.sorted().collect(Collectors.toList());
				}
				for (Path thinApp : packages)
				{
					log(operation, 0, String.format("Imported package %s; it would be uploaded to Horizon", thinApp.getFileName()));
				}
				message = String.format("Imported %d packages from %s", packages.size(), share);
			}
			break;
		default:
			code = ERROR_INVALID_FUNCTION;
			message = "Unknown operation " + operation;
		}
		log(operation, code, message);
		return code + "\0" + message;
	}

	static void loadRegistry() throws IOException
	{
		registry.clear();
		if (Files.exists(registryFile))
		{
			try (Reader in = Files.newBufferedReader(registryFile))
			{
				registry.load(in);
			}
		}
	}

	static void saveRegistry() throws IOException
	{
		try (Writer out = Files.newBufferedWriter(registryFile))
		{
			registry.store(out, "Repo-Service registry");
		}
	}

	// Appends one record, in the field order of RepoServiceClient.EventLogRecord, tab-separated.
	static void log(String category, int code, String description) throws IOException
	{
		long recordId = 1;
		if (Files.exists(eventLogFile))
		{
			try (Stream<String> lines = Files.lines(eventLogFile))
			{
				recordId += lines.count();
			}
		}
		String record = String.join("\t", String.valueOf(recordId), "Application", code == 0 ? "Information" : "Error",
			String.valueOf(System.currentTimeMillis() / 1000), "ThinApp Repo-Service", category, String.valueOf(code),
			System.getProperty("user.name"), computer, description.replaceAll("[\t\r\n]", " "), "");
		Files.writeString(eventLogFile, record + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
