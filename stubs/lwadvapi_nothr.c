/*
 * Stand-in for liblwadvapi_nothr, the Win32 error look-up library, which can't be had here. Its table
 * holds every Win32 code that the stand-ins of stubs/ return, and ERROR_FILE_NOT_FOUND.
 */
#include <stddef.h>

static const struct
{
	int code;
	const char *name;
	const char *description;
} errors[] = {
	{ 1, "ERROR_INVALID_FUNCTION", "Incorrect function." },
	{ 2, "ERROR_FILE_NOT_FOUND", "The system cannot find the file specified." },
	{ 3, "ERROR_PATH_NOT_FOUND", "The system cannot find the path specified." },
	{ 8, "ERROR_NOT_ENOUGH_MEMORY", "Not enough memory resources are available to process this command." },
	{ 13, "ERROR_INVALID_DATA", "The data is invalid." },
	{ 87, "ERROR_INVALID_PARAMETER", "The parameter is incorrect." },
	{ 1058, "ERROR_SERVICE_DISABLED", "The service cannot be started, either because it is disabled or because it has no enabled devices associated with it." },
	{ 1225, "ERROR_CONNECTION_REFUSED", "The remote computer refused the network connection." },
	{ 2692, "NERR_SetupNotJoined", "This machine is not currently joined to a domain." },
};

static int find(int errNum)
{
	int i;

	for (i = 0; i < (int) (sizeof errors / sizeof errors[0]); i++)
		if (errors[i].code == errNum)
			return i;
	return -1;
}

const char *LwWin32ExtErrorToName(int errNum)
{
	int i = find(errNum);

	return i < 0 ? NULL : errors[i].name;
}

const char *LwWin32ExtErrorToDescription(int errNum)
{
	int i = find(errNum);

	return i < 0 ? NULL : errors[i].description;
}
