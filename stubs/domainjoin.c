/*
 * Stand-in for libdomainjoin, the domain-join library, which can't be had here (nor can the Active
 * Directory domain that it joins). Joining records this machine as joined (domain, ou, admin; never
 * the password) in the file "domainjoin" of the stand-ins' state folder, $THINAPP_STUB_STATE (default
 * stubs/state); unjoining removes that record.
 */
#include <stdio.h>
#include <stdlib.h>
#include <sys/stat.h>

#define ERROR_PATH_NOT_FOUND 3
#define ERROR_INVALID_PARAMETER 87
#define NERR_SetupNotJoined 2692

static const char *joined_file(char *path, size_t size)
{
	const char *state = getenv("THINAPP_STUB_STATE");

	state = state ? state : "stubs/state";
	mkdir(state, 0755);
	snprintf(path, size, "%s/domainjoin", state);
	return path;
}

int DJJoinDomain(const char *domain, const char *ou, const char *domainAdmin, const char *domainAdminPassword)
{
	char path[4096];
	FILE *record;

	if (!domain || !*domain || !domainAdmin || !*domainAdmin)
		return ERROR_INVALID_PARAMETER;
	if (!(record = fopen(joined_file(path, sizeof path), "w")))
		return ERROR_PATH_NOT_FOUND;
	fprintf(record, "domain=%s\nou=%s\nadmin=%s\n", domain, ou ? ou : "(none)", domainAdmin);
	fclose(record);
	return 0;
}

int DJUnjoinDomain(const char *domainAdmin, const char *domainAdminPassword)
{
	char path[4096];

	return remove(joined_file(path, sizeof path)) == 0 ? 0 : NERR_SetupNotJoined;
}
