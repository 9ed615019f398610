/*
 * Stand-in for libtarepo_client, the Repo-Service client library, which can't be had here.
 * Each call connects to the Repo-Service at serverIp:serverPort over TCP, sends the operation
 * and its arguments as NUL-terminated strings up to the end of its stream, and returns the code
 * that the service answers ("<code>\0<message>"); the stand-in service is stubs/RepoService.java.
 */
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define ERROR_INVALID_DATA 13
#define ERROR_CONNECTION_REFUSED 1225

/* Sends the n fields, returns the answered code and, when message is not NULL, the answered message. */
static int call(const char *ip, const char *port, char **message, int n, const char **fields)
{
	struct addrinfo hints = { .ai_socktype = SOCK_STREAM }, *ai = NULL;
	char reply[4096];
	size_t len = 0;
	ssize_t got;
	int fd = -1, i, answered, rc = ERROR_CONNECTION_REFUSED;

	if (getaddrinfo(ip, port, &hints, &ai) == 0 && (fd = socket(ai->ai_family, SOCK_STREAM, 0)) >= 0
		&& connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
	{
		for (i = 0; i < n; i++)
		{
			const char *field = fields[i] ? fields[i] : "";
			if (write(fd, field, strlen(field) + 1) < 0)
				break;
		}
		shutdown(fd, SHUT_WR);
		while (len < sizeof reply - 1 && (got = read(fd, reply + len, sizeof reply - 1 - len)) > 0)
			len += got;
		reply[len] = '\0';
		answered = len > strlen(reply);
		rc = answered ? atoi(reply) : ERROR_INVALID_DATA;
		if (message && rc != 0)
			*message = strdup(answered ? reply + strlen(reply) + 1 : "No answer from the Repo-Service");
	}
	else if (message)
		*message = strdup("Cannot connect to the Repo-Service");
	if (fd >= 0)
		close(fd);
	if (ai)
		freeaddrinfo(ai);
	return rc;
}

int RepoUpdateRegistry(const char *serverIp, const char *serverPort, const char *registryKey, const char *registryValue)
{
	const char *fields[] = { "RepoUpdateRegistry", registryKey, registryValue };
	return call(serverIp, serverPort, NULL, 3, fields);
}

int RepoSetSharePathAndCredentials(const char *serverIp, const char *serverPort, int cacheInMemory,
	const char *sharePath, const char *user, const char *password, const char *domain)
{
	char cache[12];
	const char *fields[] = { "RepoSetSharePathAndCredentials", cache, sharePath, user, password, domain };
	snprintf(cache, sizeof cache, "%d", cacheInMemory);
	return call(serverIp, serverPort, NULL, 6, fields);
}

int RepoForceImport(const char *serverIp, const char *serverPort, const char *sharePath, int cacheInMemory,
	const char *credUserName, const char *credPasswd, const char *credDomain, int isDHCPEnabled,
	const char *dnsName, const char *popupMessageText, const char *backgroundImportFilesDir,
	const char *syncLogFilesDir, char **errorMessage)
{
	char cache[12], dhcp[12];
	const char *fields[] = { "RepoForceImport", sharePath, cache, credUserName, credPasswd, credDomain, dhcp,
		dnsName, popupMessageText, backgroundImportFilesDir, syncLogFilesDir };
	snprintf(cache, sizeof cache, "%d", cacheInMemory);
	snprintf(dhcp, sizeof dhcp, "%d", isDHCPEnabled);
	*errorMessage = NULL;
	return call(serverIp, serverPort, errorMessage, 11, fields);
}

int RepoEnableService(const char *serverIp, const char *serverPort)
{
	const char *fields[] = { "RepoEnableService" };
	return call(serverIp, serverPort, NULL, 1, fields);
}

int RepoDisableService(const char *serverIp, const char *serverPort)
{
	const char *fields[] = { "RepoDisableService" };
	return call(serverIp, serverPort, NULL, 1, fields);
}

int RepoResetService(const char *serverIp, const char *serverPort)
{
	const char *fields[] = { "RepoResetService" };
	return call(serverIp, serverPort, NULL, 1, fields);
}
