/*
 * Stand-in for libeventlog, the event-log client library, which can't be had here. It reads the event
 * log that the stand-in Repo-Service writes: the file "eventlog.tsv" of the stand-ins' state folder,
 * $THINAPP_STUB_STATE (default stubs/state), one record a line, its fields tab-separated in the order
 * of EVENT_LOG_RECORD (RepoServiceClient.EventLogRecord).
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ERROR_NOT_ENOUGH_MEMORY 8
#define ERROR_INVALID_PARAMETER 87

typedef struct
{
	int recordId;
	char *tableCategoryId;
	char *type;
	int dateTime;
	char *source;
	char *category;
	int sourceId;
	char *user;
	char *computer;
	char *description;
	char *data;
} EVENT_LOG_RECORD;

int LWIOpenEventLog(const char *serverName, void **phLog)
{
	const char *state = getenv("THINAPP_STUB_STATE");
	char *path;

	state = state ? state : "stubs/state";
	if (!(path = malloc(strlen(state) + sizeof "/eventlog.tsv")))
		return ERROR_NOT_ENOUGH_MEMORY;
	sprintf(path, "%s/eventlog.tsv", state);
	*phLog = path;
	return 0;
}

int LWICloseEventLog(void *hLog)
{
	free(hLog);
	return 0;
}

/* Reads the null-terminated UTF-16LE query into source: "" matches every record, "eventSource = '<name>'"
 * those of that source. Returns 0, or -1 for any other query. */
static int parse_query(const unsigned char *query, char source[1024])
{
	char text[1024];
	size_t n = 0;
	unsigned c;
	int end = 0;

	for (; query && (c = query[0] | query[1] << 8) && n + 3 < sizeof text; query += 2)
	{
		if (c >= 0x800)
			text[n++] = 0xE0 | c >> 12;
		if (c >= 0x80)
			text[n++] = (c >= 0x800 ? 0x80 | (c >> 6 & 0x3F) : 0xC0 | c >> 6);
		text[n++] = c < 0x80 ? c : 0x80 | (c & 0x3F);
	}
	text[n] = '\0';
	source[0] = '\0';
	if (text[strspn(text, " ")] == '\0')
		return 0;
	if (sscanf(text, " eventSource = '%1023[^']'%n", source, &end) == 1 && end && text[end + strspn(text + end, " ")] == '\0')
		return 0;
	return -1;
}

/* Splits a line of the log into the 11 fields of a record; NULL when it has fewer. */
static char **split(char *line, char **fields)
{
	int n = 1;

	line[strcspn(line, "\n")] = '\0';
	for (fields[0] = line; n < 11 && (line = strchr(line, '\t')); fields[n++] = ++line)
		*line = '\0';
	return n == 11 ? fields : NULL;
}

/* Returns the records that match the query, oldest first, at most maxRecords of them (the Java
 * binding names that argument recordId; RepoServiceClientTest passes 500 there). */
int LWIReadEventLog(void *hLog, int flags, int maxRecords, const unsigned char *query, int *numRecords,
	EVENT_LOG_RECORD **pRecords)
{
	char source[1024], *line = NULL, *f[11];
	size_t size = 0;
	EVENT_LOG_RECORD *records = NULL, *grown;
	int n = 0, rc = 0;
	FILE *log;

	if (parse_query(query, source) != 0)
		return ERROR_INVALID_PARAMETER;
	log = fopen((const char *) hLog, "r");
	while (log && n < maxRecords && getline(&line, &size, log) >= 0)
	{
		if (!split(line, f) || (source[0] && strcmp(f[4], source) != 0))
			continue;
		if (!(grown = realloc(records, (n + 1) * sizeof *records)))
		{
			rc = ERROR_NOT_ENOUGH_MEMORY;
			break;
		}
		records = grown;
		records[n++] = (EVENT_LOG_RECORD) { atoi(f[0]), strdup(f[1]), strdup(f[2]), atoi(f[3]), strdup(f[4]),
			strdup(f[5]), atoi(f[6]), strdup(f[7]), strdup(f[8]), strdup(f[9]), strdup(f[10]) };
	}
	free(line);
	if (log)
		fclose(log);
	*numRecords = n;
	*pRecords = records;
	return rc;
}
