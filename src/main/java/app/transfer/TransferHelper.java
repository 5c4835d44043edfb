/*
 * Copies received files into shared device storage and imports contacts from a vCard file.
 * exportFile picks a MIME type from the file extension, falling back on the category. On Android
 * 10 and later it inserts a pending MediaStore entry and streams the bytes into it; on older
 * releases it copies into a public directory and asks the media scanner to index the file. A
 * failed copy removes the partial target. importContacts splits the text into cards, unfolds and
 * parses each card's lines, and queues provider operations that are applied in batches, returning
 * how many contacts went in.
 */
package app.transfer;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import app.result.NullCheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Result.Failure;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * 传输助手：负责媒体导出、联系人 vCard 导入。
 */
public final class TransferHelper {

    /**
     * Supplies the ContentResolver for every MediaStore and contacts operation in both methods.
     */
    public final Context context;

    /**
     * Image file extensions in lower case, built once in the constructor.
     */
    public final Set extensions;

    public final Set typeNames;

    public final Set pathNames;

    public TransferHelper(Context context) {
        x0.a_2.o("context", context);
        this.context = context;
        extensions = x0.a_2.v0(new String[]{"jpg", "jpeg", "png", "", "gif", "bmp", "heic", "heif", "", "jfif"});
        typeNames = x0.a_2.v0(new String[]{"", "", "", "", "", "", "", "", ""});
        pathNames = x0.a_2.v0(new String[]{"", "", "", "", "", "", "", "", "", ""});
    }

    /**
     * Returns true only when the whole copy finished and, on Android 10 and later, the entry was
     * published; throwables during the copy become false instead of propagating. category picks
     * the destination and, for unknown extensions, the MIME type. It must not be null, because
     * switching on a null String throws NullPointerException.
     */
    public final boolean exportFile(File file, String category) {
        String mimeType;
        // The extension is the text after the last dot, lower-cased with Locale.ROOT so locale
        // rules cannot alter letters. "Clip.MP4" gives "mp4" and so video/mp4, while a name with
        // no dot matches none of the listed cases.
        switch (StringsKt.substringAfterLast(file.getName(), '.', "").toLowerCase(Locale.ROOT)) {
            case "ts":
                mimeType = "video/mp2t";
                break;
            case "3gp":
                mimeType = "video/3gpp";
                break;
            case "aac":
                mimeType = "audio/aac";
                break;
            case "amr":
                mimeType = "audio/amr";
                break;
            case "bmp":
                mimeType = "image/bmp";
                break;
            case "dng":
                mimeType = "image/x-adobe-dng";
                break;
            case "doc":
                mimeType = "application/msword";
                break;
            case "gif":
                mimeType = "image/gif";
                break;
            case "jpg":
                mimeType = "image/jpeg";
                break;
            case "m4a":
                mimeType = "audio/mp4";
                break;
            case "m4v":
                mimeType = "video/x-m4v";
                break;
            case "mkv":
                mimeType = "video/x-matroska";
                break;
            case "mp3":
                mimeType = "audio/mpeg";
                break;
            case "mp4":
                mimeType = "video/mp4";
                break;
            case "mov":
                mimeType = "video/quicktime";
                break;
            case "ogg":
                mimeType = "audio/ogg";
                break;
            case "pdf":
                mimeType = "application/pdf";
                break;
            case "png":
                mimeType = "image/png";
                break;
            case "ppt":
                mimeType = "application/vnd.ms-powerpoint";
                break;
            case "txt":
                mimeType = "text/plain";
                break;
            case "wav":
                mimeType = "audio/wav";
                break;
            case "wma":
                mimeType = "";
                break;
            case "xls":
                mimeType = "application/vnd.ms-excel";
                break;
            case "zip":
                mimeType = "application/zip";
                break;
            case "docx":
                mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                break;
            case "flac":
                mimeType = "audio/flac";
                break;
            case "heic":
                mimeType = "image/heic";
                break;
            case "heif":
                mimeType = "image/heif";
                break;
            case "jfif":
                mimeType = "image/jpeg";
                break;
            case "jpeg":
                mimeType = "image/jpeg";
                break;
            case "opus":
                mimeType = "audio/opus";
                break;
            case "pptx":
                mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                break;
            case "webm":
                mimeType = "";
                break;
            case "webp":
                mimeType = "";
                break;
            case "xlsx":
                mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                break;
            default:
                switch (category) {
                    case "audio":
                        mimeType = "audio/*";
                        break;
                    case "image":
                        mimeType = "image/*";
                        break;
                    case "video":
                        mimeType = "video/*";
                        break;
                    default:
                        mimeType = "application/octet-stream";
                        break;
                }
                break;
        }

        Pair target;
        // Audio, image and video each go to their own external MediaStore collection; every other
        // category goes to the general external Files collection.
        switch (category) {
            case "audio":
                target = new Pair(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "");
                break;
            case "image":
                target = new Pair(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "");
                break;
            case "video":
                target = new Pair(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "");
                break;
            default:
                target = new Pair(MediaStore.Files.getContentUri("external"), "");
                break;
        }
        Uri collectionUri = (Uri) target.getFirst();
        String relativePath = (String) target.getSecond();
        // From Android 10 (Q) the file is written through MediaStore rather than a path.
        // IS_PENDING is set to 1 so other apps do not see the entry until the bytes are in and the
        // flag is cleared below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            // insert returns null when the provider refuses the row; nothing was created, so false
            // is returned without cleanup.
            Uri uri = context.getContentResolver().insert(collectionUri, values);
            if (uri == null) return false;
            Object result;
            try {
                // The whole copy sits in one try, so a throwable from opening either stream or
                // from copying sets result instead of escaping the method.
                OutputStream out = context.getContentResolver().openOutputStream(uri);
                if (out != null) {
                    try {
                        FileInputStream input = new FileInputStream(file);
                        try {
                            x0.a_2.A(input, out, 262144);
                        } catch (Throwable th3) {
                            // A throwable from the copy is handed with the input stream to
                            // x0.a_2.r and then rethrown, so it still reaches the outer catch; on
                            // success r gets null instead.
                            try {
                                throw th3;
                            } catch (Throwable th4) {
                                x0.a_2.r(input, th3);
                                throw th4;
                            }
                        }
                        // The input stream is handed to r before the output stream, the reverse of
                        // the order they were opened.
                        x0.a_2.r(input, null);
                    } catch (Throwable th5) {
                        try {
                            throw th5;
                        } catch (Throwable th6) {
                            x0.a_2.r(out, th5);
                            throw th6;
                        }
                    }
                    x0.a_2.r(out, null);
                }
                result = Boolean.TRUE;
            } catch (Throwable th7) {
                result = x0.a_2.F(th7);
            }
            // Only a Boolean TRUE counts as success; a kotlin Result.Failure in result maps to
            // false.
            if (!((Boolean) (result instanceof Failure ? Boolean.FALSE : result))) {
                try {
                    // Removes the pending row so a failed copy leaves no partial item in the
                    // collection; an error from delete is swallowed and false is still returned.
                    context.getContentResolver().delete(uri, null, null);
                } catch (Throwable th8) {
                    x0.a_2.F(th8);
                }
                return false;
            }
            // Clearing IS_PENDING publishes the finished item to other apps.
            ContentValues values2 = new ContentValues();
            values2.put(MediaStore.MediaColumns.IS_PENDING, 0);
            context.getContentResolver().update(uri, values2, null, null);
            return true;
        }

        // Before Android 10 the file is copied straight into a public directory: audio to Music,
        // image to Pictures, video to DCIM, anything else to Documents.
        String publicDir;
        switch (category) {
            case "audio":
                publicDir = Environment.DIRECTORY_MUSIC;
                break;
            case "image":
                publicDir = Environment.DIRECTORY_PICTURES;
                break;
            case "video":
                publicDir = Environment.DIRECTORY_DCIM;
                break;
            default:
                publicDir = Environment.DIRECTORY_DOCUMENTS;
                break;
        }
        File externalDir = Environment.getExternalStoragePublicDirectory(publicDir);
        File targetDir = new File(externalDir, "");
        // The result of mkdirs is ignored. If the folder cannot be made, opening the output stream
        // below throws and the export reports false.
        targetDir.mkdirs();
        File out = new File(targetDir, file.getName());
        // Picks an unused name by adding _1, _2 and so on before the extension. If a.jpg and
        // a_1.jpg both exist, the copy becomes a_2.jpg; a file named notes with no extension
        // becomes notes_1. Each round rebuilds from the original name, so suffixes never stack.
        for (int num = 1; out.exists(); num++) {
            String nameNoExt = StringsKt.substringBeforeLast(file.getName(), ".", file.getName());
            String ext = FilesKt.getExtension(file);
            if (StringsKt.isBlank(ext)) {
                out = new File(targetDir, nameNoExt + "_" + num);
            } else {
                out = new File(targetDir, nameNoExt + "_" + num + "." + ext);
            }
        }
        Object result;
        try {
            FileInputStream input = new FileInputStream(file);
            try {
                FileOutputStream output = new FileOutputStream(out);
                try {
                    x0.a_2.A(input, output, 262144);
                } catch (Throwable th4) {
                    try {
                        throw th4;
                    } catch (Throwable th5) {
                        x0.a_2.r(output, th4);
                        throw th5;
                    }
                }
                x0.a_2.r(output, null);
            } catch (Throwable th6) {
                try {
                    throw th6;
                } catch (Throwable th7) {
                    x0.a_2.r(input, th6);
                    throw th7;
                }
            }
            x0.a_2.r(input, null);
            // Runs only after both streams were handled without error. scanFile indexes the new
            // file asynchronously and has no callback here, so the method returns before indexing
            // finishes.
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{out.getAbsolutePath()},
                    new String[]{mimeType},
                    null
            );
            result = Boolean.TRUE;
        } catch (Throwable all) {
            result = x0.a_2.F(all);
        }
        boolean success = (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
        // The loop above chose a name that did not yet exist, so this delete can only remove a
        // file this call began writing. If the file was never created, delete just returns false.
        if (!success) {
            try {
                out.delete();
            } catch (Throwable th) {
                x0.a_2.F(th);
            }
        }
        return success;
    }

    /**
     * Returns the number of contacts in batches that applyBatch accepted without throwing. Cards
     * with neither a name nor a phone are skipped and not counted.
     */
    public final int importContacts(File vcf) {
        Object content;
        try {
            content = x0.a_2.o0(vcf, Charsets.UTF_8);
        } catch (Throwable th) {
            content = x0.a_2.F(th);
        }
        // If the first read failed, it is repeated outside any try, so an error that happens again
        // reaches the caller instead of being swallowed.
        String text = (String) (NullCheck.exceptionOrNull(content) != null ? x0.a_2.o0(vcf, Charsets.UTF_8) : content);
        Pattern pattern = Pattern.compile("(?i)BEGIN:VCARD");
        x0.a_2.n("compile(...)", pattern);
        StringsKt.requireNonNegativeLimit(0);
        Matcher matcher = pattern.matcher(text);
        List parts;
        if (!matcher.find()) {
            parts = x0.a_2.X(text.toString());
        } else {
            // Each match ends one piece and starts the next: "pre BEGIN:VCARD a END:VCARD
            // BEGIN:VCARD b" gives "pre ", " a END:VCARD " and " b". The piece after the last
            // marker is added after the loop.
            ArrayList result = new ArrayList(10);
            int index = 0;
            do {
                result.add(text.subSequence(index, matcher.start()).toString());
                index = matcher.end();
            } while (matcher.find());
            result.add(text.subSequence(index, text.length()).toString());
            parts = result;
        }
        // Skip the text before the first BEGIN:VCARD
        int remaining = parts.size() - 1;
        List emptyList = Collections.emptyList();
        List cards;
        // Zero or fewer remaining pieces means no marker matched, so there are no cards. With two
        // or more, every piece from index 1 is copied: by index when the list is RandomAccess,
        // otherwise by list iterator.
        if (remaining <= 0) {
            cards = emptyList;
        } else if (remaining == 1) {
            if (parts.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            cards = x0.a_2.X(parts.get(x0.a_2.Q(parts)));
        } else {
            ArrayList rest = new ArrayList(remaining);
            if (parts instanceof RandomAccess) {
                int size = parts.size();
                for (int k = 1; k < size; k++) {
                    rest.add(parts.get(k));
                }
            } else {
                Iterator partIterator = parts.listIterator(1);
                while (partIterator.hasNext()) {
                    rest.add(partIterator.next());
                }
            }
            cards = rest;
        }
        // Operations not yet sent to the provider; the list is cleared after each applyBatch
        // attempt.
        List batch = new ArrayList();
        // Contacts queued so far, including those still waiting in batch.
        int count = 0;
        // The count before the contacts in batch; a batch that fails to apply takes it back there.
        int applied = 0;
        Iterator iterator = cards.iterator();
        Context context;
        while (true) {
            if (!iterator.hasNext()) {
                context = this.context;
                break;
            } else {
                String vc = (String) iterator.next();
                // Each card is cut at its first case-insensitive END:VCARD, so any text after the
                // tag, up to the next BEGIN:VCARD, is dropped.
                Pattern pattern2 = Pattern.compile("(?i)END:VCARD");
                x0.a_2.n("compile(...)", pattern2);
                x0.a_2.o("input", vc);
                Matcher endMatcher = pattern2.matcher(vc);
                x0.a_2.n("matcher(...)", endMatcher);
                String endTag = endMatcher.find(0) ? endMatcher.group() : "";
                String block = StringsKt.substringBefore(vc, endTag, vc);

                // CRLF and lone CR both become LF, so all three line-ending styles split the same
                // way: "A" CRLF "B" CR "C" ends up as three LF-separated lines.
                String normalized = StringsKt.replace(block, "\r\n", "\n", false).replace('\r', '\n');
                x0.a_2.n("replace(...)", normalized);
                List lines = StringsKt.split(normalized, new char[]{}, false, 0);
                List unfolded = new ArrayList();

                // Folded lines start with a space or tab and continue the previous line
                for (String ln : (List<String>) lines) {
                    // Empty lines are dropped before unfolding, so they never receive continuation
                    // text.
                    if (ln.length() == 0) continue;
                    // Only the first space or tab is removed: "NOTE:abc" followed by a line of two
                    // spaces then "def" gives "NOTE:abc def". A continuation line with nothing
                    // before it is kept as a line of its own.
                    if ((StringsKt.startsWith(ln, " ", false) || StringsKt.startsWith(ln, "\t", false)) && !unfolded.isEmpty()) {
                        int lastIdx = unfolded.size() - 1;
                        String prevLine = (String) unfolded.get(unfolded.size() - 1);
                        String tail = ln.substring(1);
                        x0.a_2.n("substring(...)", tail);
                        unfolded.set(lastIdx, prevLine + tail);
                    } else {
                        unfolded.add(ln);
                    }
                }

                String name = "";
                List phones = new ArrayList();
                Iterator it = unfolded.iterator();

                // Each line's upper-cased form is tested against three prefixes in order, so
                // matching ignores case and only the first matching branch runs.
                while (it.hasNext()) {
                    String line = (String) it.next();
                    String upper = line.toUpperCase(Locale.ROOT);
                    x0.a_2.n("toUpperCase(...)", upper);
                    if (StringsKt.startsWith(upper, "", false)) {
                        // A later non-blank value replaces an earlier one, so the last such line
                        // in the card wins. It also overrides a name built by the next branch.
                        String v = parseVCardValue(line);
                        if (!StringsKt.isBlank(v)) name = v;
                    } else if (StringsKt.startsWith(upper, "", false)) {
                        // This branch is used only while no name is set. Blank segments are
                        // dropped, and two or more segments are reversed, so segments Doe and John
                        // give "John Doe"; a single segment is kept as is.
                        if (StringsKt.isBlank(name)) {
                            String raw = parseVCardValue(line);
                            List segments = StringsKt.split(raw, new char[]{}, false, 0);
                            List cleaned = new ArrayList();

                            for (Object seg : segments) {
                                if (!StringsKt.isBlank((String) seg)) cleaned.add(seg);
                            }

                            int size = cleaned.size();
                            List ordered;
                            if (size <= 1) {
                                ordered = CollectionsKt.toList(cleaned);
                            } else {
                                ordered = CollectionsKt.toMutableList(cleaned);
                                Collections.reverse(ordered);
                            }

                            // The -1 limit joins every segment with no truncation, and trim
                            // removes whitespace at both ends.
                            name = StringsKt.trim(CollectionsKt.joinToString(ordered, " ", "", "", -1, "...", null)).toString();
                        }
                    } else if (StringsKt.startsWith(upper, "", false)) {
                        String phone = parseVCardValue(line);
                        // Non-blank numbers are kept in card order; duplicates are not removed.
                        if (!(StringsKt.isBlank(phone) ? true : false)) phones.add(phone);
                    }
                }

                // A card with no name but at least one phone still gets a fixed placeholder
                // display name.
                String display = StringsKt.isBlank(name) ? "\u672a\u547d\u540d\u8054\u7cfb\u4eba" : name;
                // A card with neither a phone nor a name adds no operations and is not counted.
                if (phones.isEmpty() && StringsKt.isBlank(name)) continue;

                // A null account type and name create a raw contact that is not tied to any sync
                // account.
                batch.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

                // This is the index of the raw-contact insert within the current batch. The back
                // references turn it into the new row's id at apply time. That works only because
                // a contact's operations are never split across two applyBatch calls.
                int idx0 = batch.size() - 1;
                batch.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, idx0)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, display).build());

                // At most three numbers per contact
                Iterable numbers;
                // With more than three phones, only the first three in card order are kept; five
                // numbers give the first three.
                if (3 < phones.size()) {
                    ArrayList tmp = new ArrayList(3);
                    int n = 0;

                    for (Object p : phones) {
                        tmp.add(p);
                        ++n;
                        if (n == 3) break;
                    }

                    switch (tmp.size()) {
                        case 0:
                            numbers = emptyList;
                            break;
                        case 1:
                            numbers = x0.a_2.X(tmp.get(0));
                            break;
                        default:
                            numbers = tmp;
                    }
                } else {
                    numbers = CollectionsKt.toList(phones);
                }

                // Every kept number is stored with the mobile type, whatever type the card gave
                // it.
                for (Object p : numbers) {
                    batch.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, idx0)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, p)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
                }

                ++count;
                // Each contact adds two to five operations: the raw contact, the name, and up to
                // three phones. The flush starts once at least 300 are queued, so a batch holds at
                // most 304.
                if (batch.size() >= 300) {
                    try {
                        this.context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, (ArrayList) batch);
                    } catch (Throwable inner) {
                        x0.a_2.F(inner);
                        count = applied;
                    }
                    // The batch is cleared even when apply failed, so those contacts are dropped
                    // rather than retried, and applied then matches count for the next batch.
                    batch.clear();
                    applied = count;
                }
            }
        }

        // Sends the last partial batch, which may hold fewer than 300 operations.
        if (!batch.isEmpty()) {
            try {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, (ArrayList) batch);
            } catch (Throwable th2) {
                x0.a_2.F(th2);
                count = applied;
            }
        }
        return count;
    }

    /**
     * Returns the text after the first colon, with escaped commas, semicolons and backslashes
     * turned back into plain characters, then trimmed; a line with no colon gives an empty string.
     * Anything before the colon, such as parameters, is ignored: "N;CHARSET=UTF-8:Doe\;John "
     * gives "Doe;John".
     */
    public static String parseVCardValue(String line) {
        int idx = StringsKt.indexOf(line, ':', 0, false);
        if (idx < 0) return "";
        String value = line.substring(idx + 1);
        x0.a_2.n("substring(...)", value);
        return StringsKt.trim(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(value, "", "\n", false), "", "\n", false), "\\,", ",", false), "\\;", ";", false), "\\\\", "\\", false)).toString();
    }

}
