/*
 * Exports one kind of phone data into the exporter's station directory on a background thread.
 * When done, it posts an ExportResultTask to the activity's main handler with the file, or null
 * when nothing was written. Contacts, SMS and the call log go through DeviceExporter. Calendar
 * events are read here from CalendarContract and written as an iCalendar file. The kind numbers
 * differ from ExportResultTask's: 0 is contacts and maps to 0, 1 is SMS and maps to 3, 2 is the
 * calendar and maps to 1, and any other value is the call log and maps to 2.
 */
package app.transfer;

import android.database.Cursor;
import android.provider.CalendarContract;

import com.velvovan.lantransfer.MigrationActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class ExportTask implements Runnable {
    public final int kind;
    public final MigrationActivity activity;

    public ExportTask(MigrationActivity migrationActivity, int i) {
        this.kind = i;
        this.activity = migrationActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Every branch stores its result file here, not only the call log branch, and null means
        // nothing was exported.
        File exportCallLog;
        MigrationActivity migrationActivity = this.activity;
        switch (this.kind) {
            case 0:
                DeviceExporter deviceExporter = migrationActivity.manager;
                exportCallLog = deviceExporter.exportContacts(deviceExporter.stationDir());
                // The result goes through the main handler, so the activity's views are only
                // touched on its thread.
                migrationActivity.mainHandler.post(new ExportResultTask(migrationActivity, exportCallLog, 0));
                return;
            case 1:
                DeviceExporter deviceExporter2 = migrationActivity.manager;
                exportCallLog = deviceExporter2.exportSms(deviceExporter2.stationDir());
                migrationActivity.mainHandler.post(new ExportResultTask(migrationActivity, exportCallLog, 3));
                return;
            case 2:
                // Calendar events are written out as an iCalendar (.ics) file
                DeviceExporter deviceExporter3 = migrationActivity.manager;
                File stationDir = deviceExporter3.stationDir();
                ArrayList<String> arrayList = new ArrayList<>();
                // Timed values use the basic UTC form, for example epoch 0 formats as
                // 19700101T000000Z. All-day values use the date-only form, so epoch 0 gives
                // 19700101. Both formatters use UTC, so the output does not depend on the device's
                // time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyyMMdd", Locale.US);
                simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
                DeviceExporter deviceExporter4 = deviceExporter3;
                // A failing query is ignored; the events read so far are still exported
                try {
                    // Columns are read by index in this projection order, 0 to 7, so the two lists
                    // must be changed together. Sorting by dtstart writes the events in time
                    // order.
                    Cursor query = deviceExporter4.context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"_id", "title", "dtstart", "dtend", "allDay", "eventLocation", "description", "rrule"}, null, null, "dtstart ASC");
                    if (query != null) {
                        Cursor cursor = query;
                        try {
                            while (cursor.moveToNext()) {
                                long j = cursor.getLong(0);
                                String string = cursor.getString(1);
                                if (string == null) {
                                    // An untitled event gets a placeholder summary, because
                                    // SUMMARY is always written.
                                    string = "(无标题)";
                                }
                                String str = string;
                                long j2 = cursor.getLong(2);
                                long j3 = cursor.getLong(3);
                                boolean z = cursor.getInt(4) == 1;
                                String string2 = cursor.getString(5);
                                if (string2 == null) {
                                    // Location, description and rrule fall back to empty strings,
                                    // and the isBlank checks below then leave their lines out.
                                    string2 = "";
                                }
                                String str2 = string2;
                                String string3 = cursor.getString(6);
                                if (string3 == null) {
                                    string3 = "";
                                }
                                String str3 = string3;
                                String string4 = cursor.getString(7);
                                String str4 = string4 != null ? string4 : "";
                                StringBuilder sb = new StringBuilder();
                                sb.append("BEGIN:VEVENT\r\n");
                                // The UID comes from the event's row id, for example id 42 gives
                                // UID:example-42@lantransfer, so each event in one export gets a
                                // distinct UID.
                                StringBuilder append = new StringBuilder().append("UID:example-");
                                append.append(j);
                                append.append("@lantransfer");
                                append.append("\r\n");
                                sb.append(append.toString());
                                // DTSTAMP is the moment of export and is the same kind of UTC
                                // timestamp as timed starts.
                                sb.append("DTSTAMP:" + simpleDateFormat.format(new Date()) + "\r\n");
                                // An allDay value of 1 marks an all-day event, which gets
                                // date-only VALUE=DATE properties. Other events get UTC
                                // date-times.
                                if (z) {
                                    sb.append("DTSTART;VALUE=DATE:" + simpleDateFormat2.format(new Date(j2)) + "\r\n");
                                    // DTEND is written only when the end is after the start, so an
                                    // end of 0 or one equal to the start leaves the event with
                                    // only DTSTART.
                                    if (j3 > j2) {
                                        sb.append("DTEND;VALUE=DATE:" + simpleDateFormat2.format(new Date(j3)) + "\r\n");
                                    }
                                } else {
                                    sb.append("DTSTART:" + simpleDateFormat.format(new Date(j2)) + "\r\n");
                                    if (j3 > j2) {
                                        sb.append("DTEND:" + simpleDateFormat.format(new Date(j3)) + "\r\n");
                                    }
                                }
                                // Free-text fields go through escapeField before they are written.
                                sb.append("SUMMARY:" + DeviceExporter.escapeField(str) + "\r\n");
                                if (!StringsKt.isBlank(str2)) {
                                    sb.append("LOCATION:" + DeviceExporter.escapeField(str2) + "\r\n");
                                }
                                if (!StringsKt.isBlank(str3)) {
                                    sb.append("DESCRIPTION:" + DeviceExporter.escapeField(str3) + "\r\n");
                                }
                                if (!StringsKt.isBlank(str4)) {
                                    // The recurrence rule is copied as stored, without escaping.
                                    sb.append("RRULE:" + str4 + "\r\n");
                                }
                                sb.append("END:VEVENT\r\n");
                                String sb2 = sb.toString();
                                arrayList.add(sb2);
                            }
                        } finally {
                            // The cursor is closed even if reading a row throws.
                            cursor.close();
                        }
                    }
                } catch (Throwable unused) {
                }
                File file = null;
                // With no events, no file is created and null is posted, so the result shows the
                // nothing-to-export message.
                if (!arrayList.isEmpty()) {
                    // The directory must exist before FileOutputStream can create the file in it.
                    stationDir.mkdirs();
                    File file2 = new File(stationDir, "日历_" + DeviceExporter.timestamp() + ".ics");
                    // The events are written as UTF-8 with CRLF line endings, in this order: the
                    // VCALENDAR header lines, each VEVENT block, then END:VCALENDAR. The
                    // try-with-resources closes the writer, which flushes the buffer.
                    try (BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file2), Charsets.UTF_8), 8192)) {
                        bufferedWriter.write("BEGIN:VCALENDAR\r\n");
                        bufferedWriter.write("VERSION:2.0\r\n");
                        bufferedWriter.write("PRODID:-//Example//LanTransfer//CN\r\n");
                        bufferedWriter.write("CALSCALE:GREGORIAN\r\n");
                        Iterator<String> it = arrayList.iterator();
                        while (it.hasNext()) {
                            bufferedWriter.write(it.next());
                        }
                        bufferedWriter.write("END:VCALENDAR\r\n");
                    } catch (IOException e) {
                        // A write failure leaves run unchecked, so in that case no result task is
                        // posted.
                        throw sneakyThrow(e);
                    }
                    // The file is reported only after every line has been written without error.
                    file = file2;
                }
                exportCallLog = file;
                migrationActivity.mainHandler.post(new ExportResultTask(migrationActivity, exportCallLog, 1));
                return;
            default:
                DeviceExporter deviceExporter5 = migrationActivity.manager;
                // Any kind other than 0, 1 or 2 exports the call log.
                exportCallLog = deviceExporter5.exportCallLog(deviceExporter5.stationDir());
                migrationActivity.mainHandler.post(new ExportResultTask(migrationActivity, exportCallLog, 2));
                return;
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
