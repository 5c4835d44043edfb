/*
 * Turns one File into a one-line JSON object string for a Kotlin map call. The object holds the
 * escaped name, the length in bytes and the last-modified time formatted by the SimpleDateFormat
 * that the caller supplies.
 */
package app.transfer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FileInfoJsonMapper extends Lambda implements Function1 {
    public final FileShareServer server;
    public final SimpleDateFormat fmt;

    public FileInfoJsonMapper(FileShareServer fileShareServer, SimpleDateFormat simpleDateFormat) {
        super(1);
        this.server = fileShareServer;
        this.fmt = simpleDateFormat;
    }

    /** Renders one file as a JSON object with its name, size and modification time. */
    @Override
    public final Object invoke(Object o) {
        // The argument must be a File, or the cast throws ClassCastException.
        File f = (File) o;
        String name = f.getName();
        // Only the name is escaped. The size is a bare number, and the time is quoted as the
        // formatter renders it.
        return "{\"name\":\"" + FileShareServer.escapeJson(name) + "\",\"size\":" + f.length() + ",\"time\":\"" + this.fmt.format(new Date(f.lastModified())) + "\"}";
    }
}
