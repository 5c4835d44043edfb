/*
 * Runs an embedded NanoHTTPD server that lets devices on the local network browse, upload,
 * download and delete files in a "station" folder under the app's external files directory, and
 * exchange pairing details. serve routes each request by its exact path. The home page returns the
 * built-in HTML page with name, token and IP filled in. Every other path first requires the t
 * query parameter to equal the token given at construction. Handlers build JSON by string
 * concatenation, pass text through escapeJson and wrap it with jsonResponse, and any exception
 * they throw becomes a 500 JSON reply. Uploads are written as a .part file, which the listing
 * hides until the full body has arrived and the file is renamed.
 */
package app.transfer;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.helper.StationNotificationHelper;
import app.range.MatchGroups;
import app.range.MatchHit;
import app.sort.NewestFirstComparator;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

/**
 * 基于 NanoHTTPD 的文件分享服务。
 *
 * <p>把 {@code stationDir} 里的文件通过 HTTP 暴露给局域网内的设备访问。
 * 除首页外，所有请求都要带 {@code ?t=token}。</p>
 *
 * <ul>
 *   <li>{@code /api/manifest} — 文件系统分类统计</li>
 *   <li>{@code /api/pair}  — 对方上报自己的根地址，服务端登记 peer</li>
 * </ul>
 */
public final class FileShareServer extends NanoHTTPD {

    // region 构造期注入
    public final File stationDir;
    /**
     * Used to locate the external files directory for stationDir and to query MediaStore in
     * manifest.
     */
    public final Context context;
    /**
     * The t query parameter must equal this value on every path but the home page; it is also
     * written into the served page and returned to peers by pair.
     */
    public final String token;
    /**
     * Shown on the home page and returned as name by /api/info and /api/pair, HTML-encoded for the
     * page and JSON-escaped for the replies.
     */
    public final String deviceName;
    /**
     * Only pair touches this, writing a peer's URL, name and token into its prefs.
     */
    public final PeerStore prefs;
    /**
     * Invoked once with each finished upload; anything it throws is swallowed, so the upload still
     * reports success.
     */
    public final FileReceiveHandler indexer;
    // endregion


    public FileShareServer(int port,
                                Context context,
                                String token,
                                String name,
                                PeerStore store,
                                FileReceiveHandler indexer) {
        // Binds the server to the given port; listening begins only when NanoHTTPD's start is
        // called, which this constructor does not do.
        super(port);
        this.context = context;
        this.token = token;
        this.deviceName = name;
        this.prefs = store;
        this.indexer = indexer;
        // Every handler resolves names directly inside this folder; mkdirs creates it on first run
        // and leaves an existing folder unchanged.
        this.stationDir = new File(context.getExternalFilesDir(null), "station");
        this.stationDir.mkdirs();
    }

    /**
     * Called by NanoHTTPD for each request; the home page is the only path that answers without a
     * valid token.
     */
    @NonNull
    @Override
    public final Response serve(@NonNull IHTTPSession session) {
        // A null URI is treated as the home path.
        String uri = session.getUri();
        if (uri == null) {
            uri = "/";
        }
        Map<String, List<String>> params = session.getParameters();
        // getParameters maps each name to all of its values and firstOrNull takes the first, so
        // "?t=a&t=b" is checked as "a"; a missing t leaves queryToken null, which never equals the
        // token.
        List<String> paramT = params.get("t");
        String queryToken = null;
        if (paramT != null) {
            queryToken = (String) CollectionsKt.firstOrNull(paramT);
        }

        // 首页：token 不对时只返回提示页
        if (uri.equals("/") || uri.equals("/index.html")) {
            // A wrong or absent token still gets 200 with a short hint page rather than a 403, so
            // a browser opened without the token sees guidance instead of an error.
            if (!token.equals(queryToken)) {
                String html = "<h3>请用「友佳互传」App 扫描二维码后访问</h3>";
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", html);
            }
            // Falls back to the loopback address when no LAN address is found, so the page's
            // device chip always shows an address.
            String ip = LanAddressUtil.findLocalIp(null);
            if (ip == null) {
                ip = "127.0.0.1";
            }
            // The device name and IP are HTML-encoded before substitution; the token goes into the
            // script's TOKEN string unchanged.
            String page = HTML_PAGE
                    .replace("%%NAME%%", TextUtils.htmlEncode(deviceName))
                    .replace("%%TOKEN%%", token)
                    .replace("%%IP%%", TextUtils.htmlEncode(ip));
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page);
        }

        // All remaining paths, unknown ones included, require the token, so a bad token yields 403
        // before any 404 could be reported.
        if (!token.equals(queryToken)) {
            return jsonResponse(403, "{\"code\":403,\"msg\":\"invalid token\"}");
        }

        // Handler exceptions, such as an IOException during upload or a NumberFormatException from
        // an oversized Range number, become the 500 JSON reply below.
        try {
            switch (uri) {
                case "/api/info":
                    String infoJson = infoJson();
                    return jsonResponse(200, infoJson);
                case "/api/list":
                    return listFiles2();
                case "/api/manifest":
                    return manifest();
                case "/api/pair":
                    return pair(session);
                case "/upload":
                    return upload2(session);
                case "/download":
                    return download(session);
                case "/api/delete":
                    return deleteFile(session);
                default:
                    break;
            }
            // Reached for any path not listed above, after the token has already been accepted.
            return jsonResponse(404, "{\"code\":404,\"msg\":\"not found\"}");
        } catch (Exception e) {
            // A null message becomes "error"; the text is escaped so that quotes or newlines in it
            // cannot break the JSON string.
            String msg = e.getMessage();
            if (msg == null) {
                msg = "error";
            }
            return jsonResponse(500, "{\"code\":500,\"msg\":\"" + escapeJson(msg) + "\"}");
        }
    }

    /**
     * Builds the /api/info body from the name, local IP and actual listening port (from
     * getListeningPort, not the constructor argument); unlike the page and pair, a missing IP
     * becomes an empty string here.
     */
    @NonNull
    public final String infoJson() {
        String ip = LanAddressUtil.findLocalIp(null);
        if (ip == null) {
            ip = "";
        }
        return "{\"code\":0,\"name\":\"" + escapeJson(deviceName) + "\",\"ip\":\"" + ip
                + "\",\"port\":" + this.getListeningPort() + "}";
    }

    /**
     * Lists only regular files directly in stationDir, skipping folders and in-progress .part
     * uploads; a null from listFiles yields an empty list and total 0.
     */
    @NonNull
    public final Response listFiles2() {
        File[] all = stationDir.listFiles();
        List<File> files;
        if (all != null) {
            files = new ArrayList<>();
            for (File f : all) {
                if (f.isFile()) {
                    String name = f.getName();
                    boolean isPart = StringsKt.endsWith(name, ".part", false);
                    if (!isPart) {
                        files.add(f);
                    }
                }
            }
        } else {
            files = CollectionsKt.emptyList();
        }

        // Used by the mapper for each file's time field in the default locale; it is created per
        // request because SimpleDateFormat instances are not thread-safe and NanoHTTPD serves
        // requests on separate threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        NewestFirstComparator comparator = new NewestFirstComparator();
        // The order comes from NewestFirstComparator; total counts the same filtered list, so it
        // always equals the number of entries in files.
        List<File> sorted = CollectionsKt.sortedWith(files, comparator);
        FileInfoJsonMapper infoMapper = new FileInfoJsonMapper(this, sdf);
        // A limit of -1 means no truncation, so the "..." marker is never emitted; entries are
        // joined with commas into the files array.
        String joined = CollectionsKt.joinToString(sorted, ",", "", "", -1, "...", infoMapper);
        return jsonResponse(200,
                "{\"code\":0,\"total\":" + files.size() + ",\"files\":[" + joined + "]}");
    }

    /**
     * Takes the raw request body as the file content, with no multipart parsing, and the original
     * name from the first name query value. It validates, sanitizes the name, picks a free name,
     * streams to .part, checks the length, renames, then notifies the indexer.
     */
    @NonNull
    public final Response upload2(@NonNull IHTTPSession session) throws IOException {
        List<String> paramName = session.getParameters().get("name");
        if (paramName == null) {
            return jsonResponse(400, "{\"code\":400,\"msg\":\"name required\"}");
        }
        String rawName = (String) CollectionsKt.firstOrNull(paramName);
        if (rawName == null) {
            return jsonResponse(400, "{\"code\":400,\"msg\":\"name required\"}");
        }
        String fileName = rawName;

        // NanoHTTPD lowercases header names, hence the lowercase key. A missing, non-numeric, zero
        // or negative length all give 400, so an empty file or a body without a declared length is
        // refused.
        String lenStr = session.getHeaders().get("content-length");
        Long parsedLen;
        long contentLen = -1;
        if (lenStr != null) {
            parsedLen = StringsKt.toLongOrNull(lenStr);
            if (parsedLen != null) {
                contentLen = parsedLen;
            }
        }
        if (contentLen <= 0) {
            return jsonResponse(400, "{\"code\":400,\"msg\":\"content-length required\"}");
        }

        // Backslash, slash, colon, asterisk, question mark, double quote, angle brackets, pipe and
        // control characters become underscores, e.g. "a/b:c.txt" becomes "a_b_c.txt", so the name
        // stays a single entry inside stationDir.
        Pattern invalidChars = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");
        String safe = invalidChars.matcher(fileName).replaceAll("_");
        safe = StringsKt.trim(safe).toString();
        // With an extension of at most 10 chars, dot included, the first 90 chars plus the
        // extension are kept: a 120-char name ending ".jpeg" becomes 95 chars. Since the length
        // exceeds 100, the dot is then at index 91 or later, so the pieces never overlap;
        // otherwise the name is cut to 100.
        if (safe.length() > 100) {
            int dot = safe.lastIndexOf('.');
            if (dot > 0 && safe.length() - dot <= 10) {
                String safeBase = safe.substring(0, 90);
                String suffix = safe.substring(dot);
                safe = safeBase + suffix;
            } else {
                safe = safe.substring(0, 100);
            }
        }
        // A name that is empty or all whitespace after trimming gets a timestamp-based name
        // instead.
        if (StringsKt.isBlank(safe)) {
            safe = "file_" + System.currentTimeMillis();
        }

        File target = new File(stationDir, safe);
        // A taken name gets a counter before its extension: "a.txt" tries "a(1).txt", "a(2).txt"
        // and so on until one is free. With no dot, or only a leading one as in ".profile", the
        // counter goes at the end, giving ".profile(1)".
        if (target.exists()) {
            int dot = safe.lastIndexOf('.');
            String base;
            if (dot > 0) {
                base = safe.substring(0, dot);
            } else {
                base = safe;
            }
            String ext;
            if (dot > 0) {
                ext = safe.substring(dot);
            } else {
                ext = "";
            }
            int i = 1;
            while (true) {
                String newName = base + "(" + i + ")" + ext;
                target = new File(stationDir, newName);
                if (!target.exists()) {
                    break;
                }
                i++;
            }
        }

        // The .part sibling keeps the unfinished file out of listFiles2 until the rename; an
        // existing .part with the same name is overwritten by FileOutputStream.
        File tmp = new File(stationDir, target.getName() + ".part");
        InputStream in = session.getInputStream();
        long read = 0;
        try (FileOutputStream fos = new FileOutputStream(tmp)) {
            // Each read is capped by both the buffer and the bytes still owed, so at most
            // contentLen bytes are consumed from the connection; a read returning -1 or 0 ends the
            // loop early.
            byte[] buf = new byte[262144];
            while (read < contentLen) {
                int toRead = (int) Math.min(buf.length, contentLen - read);
                int len = in.read(buf, 0, toRead);
                if (len <= 0) {
                    break;
                }
                fos.write(buf, 0, len);
                read += len;
            }
            fos.flush();
        }

        // A short body, such as a stream ending after 3000 of 5000 declared bytes, deletes the
        // .part and reports "incomplete upload 3000/5000" with status 500.
        if (read != contentLen) {
            tmp.delete();
            return jsonResponse(500, "{\"code\":500,\"msg\":\"incomplete upload " + read + "/" + contentLen + "\"}");
        }

        // renameTo reports failure by returning false rather than throwing; the fallback copies
        // with overwrite enabled, then removes the temporary file.
        boolean moved = tmp.renameTo(target);
        if (!moved) {
            FilesKt.copyTo(tmp, target, true, 8192);
            tmp.delete();
        }

        // Indexing runs only once the file is in place; even an Error from it is ignored, so the
        // client still gets the success reply.
        try {
            indexer.invoke(target);
        } catch (Throwable ignored) {
        }

        // Reports the final name, which may differ from the requested one after sanitizing and
        // de-duplication, and the size as read from disk.
        String fileResultName = target.getName();
        long fileResultSize = target.length();
        return jsonResponse(200, "{\"code\":0,\"name\":\"" + escapeJson(fileResultName) + "\",\"size\":" + fileResultSize + "}");
    }

    /**
     * Streams one stationDir file as an attachment and supports a single byte range so that
     * clients can resume or seek; a missing f gives 400, and a missing or non-regular file gives
     * 404.
     */
    @NonNull
    public final Response download(@NonNull IHTTPSession session) throws IOException {
        List<String> paramName = session.getParameters().get("f");
        if (paramName == null) {
            return jsonResponse(400, "{\"code\":400}");
        }
        String rawName = (String) CollectionsKt.firstOrNull(paramName);
        if (rawName == null) {
            return jsonResponse(400, "{\"code\":400}");
        }
        String fileName = rawName;

        // getName keeps only the last path segment, so "sub/a.txt" is looked up as "a.txt"
        // directly inside stationDir.
        File target = new File(stationDir, new File(fileName).getName());
        if (!target.exists()) {
            return jsonResponse(404, "{\"code\":404,\"msg\":\"file not found\"}");
        }
        if (!target.isFile()) {
            return jsonResponse(404, "{\"code\":404,\"msg\":\"file not found\"}");
        }

        // The default range is the whole file, from 0 to length minus 1.
        long fileLen = target.length();
        long rangeStart = 0;
        long rangeEnd = fileLen - 1;

        String rangeHeader = session.getHeaders().get("range");
        // A blank Range header is treated as absent, so the reply is 200 rather than 206.
        boolean isRangeRequest = rangeHeader != null && !StringsKt.isBlank(rangeHeader);
        if (isRangeRequest) {
            // Range: bytes=start-end，两端都可以为空
            Pattern rangePattern = Pattern.compile("bytes=(\\d*)-(\\d*)");
            Matcher matcher = rangePattern.matcher(rangeHeader);
            // find(0) searches from the start of the header, so with several ranges only the first
            // pair is used; a header that does not match keeps the full-file defaults.
            MatchHit match = matcher.find(0) ? new MatchHit(matcher, rangeHeader) : null;
            if (match != null) {
                MatchHit hit = match;
                // Groups are created lazily on the hit and reused for the second lookup. Both
                // groups use a digit-star pattern, so they always participate and are empty
                // strings, not null, when a side is omitted.
                if (hit.groups == null) {
                    hit.groups = new MatchGroups(hit);
                }
                MatchGroups groups1 = hit.groups;
                String startRange = (String) groups1.get(1);
                if (hit.groups == null) {
                    hit.groups = new MatchGroups(hit);
                }
                MatchGroups groups2 = hit.groups;
                String endRange = (String) groups2.get(2);
                // On a 1000-byte file, "bytes=100-" serves 100-999 and "bytes=100-199" serves
                // 100-199; a number too large for a long throws and ends as a 500 reply.
                if (startRange.length() > 0) {
                    rangeStart = Long.parseLong(startRange);
                } else if (endRange.length() > 0) {
                    // "bytes=-N" asks for the last N bytes: for a 1000-byte file "bytes=-300"
                    // serves 700-999.
                    rangeStart = Math.max(0, fileLen - Long.parseLong(endRange));
                }
                // The end is clamped to the last byte only when both ends are given, so
                // "bytes=900-5000" serves 900-999.
                if (startRange.length() > 0 && endRange.length() > 0) {
                    rangeEnd = Math.min(Long.parseLong(endRange), fileLen - 1);
                }
            }
        }

        // An unsatisfiable range, such as "bytes=2000-" on a 1000-byte file or an end before the
        // start like "bytes=500-100", skips to the 416 reply below.
        if (rangeStart <= rangeEnd && rangeStart < fileLen) {
            // Bounds are inclusive, so 100-199 is 100 bytes.
            long len = rangeEnd - rangeStart + 1;
            FileInputStream fis = new FileInputStream(target);
            FileChannel ch = fis.getChannel();
            // A FileInputStream shares its position with its channel, so moving the channel moves
            // the stream; the response then sends exactly len bytes from there.
            ch.position(rangeStart);

            Response.Status status;
            // 206 is chosen from the presence of a Range header, not from whether the range covers
            // the whole file.
            if (isRangeRequest) {
                status = Response.Status.PARTIAL_CONTENT;
            } else {
                status = Response.Status.OK;
            }
            Response resp = newFixedLengthResponse(status, "application/octet-stream", fis, len);
            if (status == Response.Status.PARTIAL_CONTENT) {
                resp.addHeader("Content-Range", "bytes " + rangeStart + "-" + rangeEnd + "/" + fileLen);
            }
            String name = target.getName();
            // URLEncoder turns spaces into "+" but a literal plus into "%2B", so replacing "+"
            // affects only spaces: "my file.txt" is sent as filename*=UTF-8''my%20file.txt.
            String encodedName = URLEncoder.encode(name, "UTF-8");
            String replacedPlus = StringsKt.replace(encodedName, "+", "%20", false);
            resp.addHeader("Content-Disposition", "attachment; filename*=UTF-8''" + replacedPlus);
            // Range support is advertised on every successful download, full-file 200 replies
            // included.
            resp.addHeader("Accept-Ranges", "bytes");
            return resp;
        }

        Response resp = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
        resp.addHeader("Content-Range", "bytes */" + fileLen);
        return resp;
    }

    /**
     * Removes a single regular file from stationDir and reduces f to its last path segment, as
     * download does. The status is 200 whenever f is present; code 0 means deleted, and code 1
     * covers a missing name, a directory or a failed delete.
     */
    @NonNull
    public final Response deleteFile(@NonNull IHTTPSession session) {
        List<String> paramName = session.getParameters().get("f");
        if (paramName == null) {
            return jsonResponse(400, "{\"code\":400}");
        }
        String rawName = (String) CollectionsKt.firstOrNull(paramName);
        if (rawName == null) {
            return jsonResponse(400, "{\"code\":400}");
        }
        String fileName = rawName;
        File target = new File(stationDir, new File(fileName).getName());
        boolean deleted = target.exists() && target.isFile() && target.delete();
        return jsonResponse(200, "{\"code\":" + (deleted ? 0 : 1) + "}");
    }

    // region manifest / pair

    /**
     * 文件系统分类扫描，返回 4 类（图片/视频/音频/下载）。
     */
    @NonNull
    public final Response manifest() {
        // StationNotificationHelper builds each media category from a MediaStore content URI plus
        // an id and a display label; only the docs category is computed in this method.
        StationNotificationHelper scanner = new StationNotificationHelper(context);
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Category photos = scanner.buildCategory(imagesUri, "photos", "照片");
        Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Category videos = scanner.buildCategory(videosUri, "videos", "视频");
        Uri audiosUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Category audios = scanner.buildCategory(audiosUri, "audios", "音频");

        // 下载目录
        int docsCount = 0;
        long docsSize = 0;
        // Counts only files directly in the public Downloads folder, not its subfolders, and sums
        // their lengths; any Throwable leaves count and size at zero instead of failing the
        // request.
        try {
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File[] downloadFiles = downloads.listFiles();
            if (downloadFiles != null) {
                for (File f : downloadFiles) {
                    if (f.isFile()) {
                        docsCount++;
                        docsSize += f.length();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        Category docs = new Category("docs", "下载文档", docsCount, docsSize);

        // The four categories are emitted in this fixed order, each rendered by ItemJsonMapper and
        // joined with commas without truncation.
        List<Category> all = Arrays.asList(photos, videos, audios, docs);
        ItemJsonMapper itemMapper = new ItemJsonMapper(this);
        String itemsJson = CollectionsKt.joinToString(all, ",", "", "", -1, "...", itemMapper);
        return jsonResponse(200, "{\"code\":0,\"categories\":[" + itemsJson + "]}");
    }

    /**
     * 对方上报自己的根地址、设备名和 token，服务端登记到 PeerStore，并返回本机的根地址和 token。
     *
     * <p>Request body: {@code {"peerUrl":"...","peerName":"...","peerToken":"..."}}</p>
     */
    @NonNull
    public final Response pair(@NonNull IHTTPSession session) throws IOException {
        // The body is read only when Content-Length is between 1 and 1024*1024; a larger, zero or
        // missing length leaves it empty. The loop stops early if the stream ends, and only the
        // bytes actually read are decoded as UTF-8.
        String lenStr = session.getHeaders().get("content-length");
        Long parsedLen;
        long contentLen = 0;
        if (lenStr != null) {
            parsedLen = StringsKt.toLongOrNull(lenStr);
            if (parsedLen != null) {
                contentLen = parsedLen;
            }
        }
        String body = "";
        if (contentLen > 0 && contentLen <= 1024 * 1024) {
            byte[] buf = new byte[(int) contentLen];
            InputStream in = session.getInputStream();
            int read = 0;
            while (read < buf.length) {
                int r = in.read(buf, read, buf.length - read);
                if (r <= 0) {
                    break;
                }
                read += r;
            }
            body = new String(buf, 0, read, StandardCharsets.UTF_8);
        }
        JSONObject json;
        try {
            // An empty or malformed body falls back to an empty object, so the fields take their
            // defaults and no peer is stored.
            json = new JSONObject(body);
        } catch (Throwable e) {
            json = new JSONObject();
        }
        String peerName = json.optString("peerName", "对方设备");
        String peerUrl = json.optString("peerUrl", "");
        String peerToken = json.optString("peerToken", "");

        // The peer is stored only when both URL and token are non-blank, with rootUrl and rawUrl
        // set to the same value; each pairing overwrites the previous peer's values.
        if (!StringsKt.isBlank(peerUrl) && !StringsKt.isBlank(peerToken)) {
            prefs.prefs.edit()
                    .putString("rootUrl", peerUrl)
                    .putString("name", peerName)
                    .putString("token", peerToken)
                    .putString("rawUrl", peerUrl)
                    .apply();
        }

        // The reply is sent even when nothing was stored. It gives this device's name, a root URL
        // built from the LAN IP (loopback if none) and the listening port, and the token, so the
        // peer can call back.
        String ip = LanAddressUtil.findLocalIp(null);
        if (ip == null) {
            ip = "127.0.0.1";
        }
        int port = this.getListeningPort();
        return jsonResponse(200, "{\"code\":0"
                + ",\"name\":\"" + escapeJson(deviceName) + "\""
                + ",\"root\":\"http://" + ip + ":" + port + "\""
                + ",\"token\":\"" + token + "\"}");
    }

    // endregion

    // region 工具

    @NonNull
    public static Response jsonResponse(int code, @NonNull String body) {
        // Maps the numeric code to a NanoHTTPD status, and a code with no matching status falls
        // back to 200. Every JSON reply allows any origin and forbids caching, so listings are
        // fetched fresh each time.
        Response.Status status = Response.Status.lookup(code);
        if (status == null) {
            status = Response.Status.OK;
        }
        Response resp = newFixedLengthResponse(status, "application/json; charset=utf-8", body);
        resp.addHeader("Access-Control-Allow-Origin", "*");
        resp.addHeader("Cache-Control", "no-store");
        return resp;
    }

    @NonNull
    public static String escapeJson(@NonNull String s) {
        // Quote, backslash, newline, carriage return and tab get their two-char escapes. Other
        // chars below 0x20 become a six-char unicode escape with four lowercase hex digits, so
        // char 1 ends in 0001. Every other char, non-ASCII included, is copied unchanged; the
        // extra 16 capacity leaves room for a few escapes.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        int len = s.length();
        int i = 0;
        while (i < len) {
            char c = s.charAt(i);
            String replacement;
            if (c == '"') {
                replacement = "\\\"";
            } else if (c == '\\') {
                replacement = "\\\\";
            } else if (c == '\n') {
                replacement = "\\n";
            } else if (c == '\r') {
                replacement = "\\r";
            } else if (c == '\t') {
                replacement = "\\t";
            } else if (c < 0x20) {
                Object[] args = new Object[]{(int) c};
                replacement = String.format(Locale.US, "\\u%04x", Arrays.copyOf(args, 1));
            } else {
                sb.append(c);
                i++;
                continue;
            }
            sb.append(replacement);
            i++;
        }
        return sb.toString();
    }

    /**
     * Single-page client served at the home path; serve replaces the %%NAME%%, %%TOKEN%% and
     * %%IP%% placeholders. Its script lists files via /api/list, links each to /download and
     * deletes through /api/delete. It uploads picked or dropped files one at a time as raw POST
     * bodies to /upload, with the name in the query and the token always appended as t. It reloads
     * the list after the last upload or the first failure.
     */
    @NonNull
    private static final String HTML_PAGE = ""
            + "<!DOCTYPE html>\n"
            + "<html lang=\"zh-CN\">\n"
            + "<head>\n"
            + "<meta charset=\"utf-8\">\n"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n"
            + "<title>友佳互传 - %%NAME%%</title>\n"
            + "<style>\n"
            + "*{box-sizing:border-box;margin:0;padding:0}\n"
            + "body{font-family:-apple-system,\"PingFang SC\",\"Microsoft YaHei\",sans-serif;background:#F3F5FA;color:#14181F;padding:0 0 40px}\n"
            + ".header{background:linear-gradient(135deg,#4A83FF,#2E6BFF 45%,#1B4BD8);color:#fff;padding:28px 24px 26px;border-radius:0 0 24px 24px}\n"
            + ".header h1{font-size:22px;letter-spacing:1px}\n"
            + ".header p{font-size:12px;color:#D6E2FF;margin-top:6px}\n"
            + ".chip{display:inline-block;background:rgba(255,255,255,.18);padding:4px 12px;border-radius:20px;font-size:12px;margin-top:12px}\n"
            + ".wrap{max-width:880px;margin:0 auto;padding:0 20px}\n"
            + ".card{background:#fff;border-radius:18px;padding:18px;margin-top:16px;box-shadow:0 2px 12px rgba(23,43,99,.06)}\n"
            + ".drop{border:2px dashed #C6D4F5;border-radius:14px;padding:32px 16px;text-align:center;cursor:pointer;transition:.2s;background:#FAFBFF}\n"
            + ".drop.over{border-color:#2E6BFF;background:#EAF0FF}\n"
            + ".drop b{color:#2E6BFF}\n"
            + ".drop span{display:block;color:#8A93A3;font-size:12px;margin-top:6px}\n"
            + ".list{margin-top:6px}\n"
            + ".row{display:flex;align-items:center;padding:12px 4px;border-bottom:1px solid #F0F3F9}\n"
            + ".row:last-child{border-bottom:none}\n"
            + ".icon{width:40px;height:40px;border-radius:12px;background:#EAF0FF;color:#2E6BFF;font-size:10px;font-weight:700;display:flex;align-items:center;justify-content:center;flex:0 0 auto}\n"
            + ".meta{flex:1;min-width:0;padding:0 12px}\n"
            + ".meta .n{font-size:14px;overflow:hidden;text-overflow:ellipsis;white-space:nowrap}\n"
            + ".meta .s{font-size:11px;color:#8A93A3;margin-top:3px}\n"
            + "a.dl{font-size:13px;color:#2E6BFF;text-decoration:none;padding:8px 12px;border-radius:10px;background:#EAF0FF;flex:0 0 auto}\n"
            + "a.dl:hover{background:#DDE7FF}\n"
            + ".del{font-size:12px;color:#FF5A5F;padding:8px;cursor:pointer;flex:0 0 auto}\n"
            + ".bar{height:6px;background:#EAF0FF;border-radius:6px;overflow:hidden;margin-top:12px;display:none}\n"
            + ".bar>i{display:block;height:100%;width:0;background:#2E6BFF;transition:.2s}\n"
            + ".tip{font-size:12px;color:#8A93A3;margin-top:10px}\n"
            + "h2{font-size:15px;margin-bottom:10px}\n"
            + ".empty{color:#8A93A3;font-size:13px;text-align:center;padding:24px 0}\n"
            + "</style>\n"
            + "</head>\n"
            + "<body>\n"
            + "<div class=\"header\">\n"
            + "  <div class=\"wrap\" style=\"padding:0\">\n"
            + "    <h1>友佳互传</h1>\n"
            + "    <p>同一 WiFi · 无需数据线 · 不限速</p>\n"
            + "    <div class=\"chip\">设备：%%NAME%% · %%IP%%</div>\n"
            + "  </div>\n"
            + "</div>\n"
            + "\n"
            + "<div class=\"wrap\">\n"
            + "  <div class=\"card\">\n"
            + "    <h2>上传文件到手机</h2>\n"
            + "    <div class=\"drop\" id=\"drop\">\n"
            + "      <b>点击选择文件，或把文件拖到这里</b>\n"
            + "      <span>支持多选，照片 / 视频 / 文档都可以</span>\n"
            + "    </div>\n"
            + "    <div class=\"bar\" id=\"bar\"><i id=\"barInner\"></i></div>\n"
            + "    <div class=\"tip\" id=\"tip\"></div>\n"
            + "    <input type=\"file\" id=\"picker\" multiple style=\"display:none\">\n"
            + "  </div>\n"
            + "\n"
            + "  <div class=\"card\">\n"
            + "    <h2>手机里的文件</h2>\n"
            + "    <div class=\"list\" id=\"list\"></div>\n"
            + "  </div>\n"
            + "</div>\n"
            + "\n"
            + "<script>\n"
            + "var TOKEN = \"%%TOKEN%%\";\n"
            + "var base = location.origin;\n"
            + "\n"
            + "function sizeText(n){\n"
            + "  if(n < 1024) return n + \" B\";\n"
            + "  if(n < 1044) return \"1 KB\";\n"
            + "  if(n < 1048576) return (n/1024).toFixed(1) + \" KB\";\n"
            + "  if(n < 1073741824) return (n/1048576).toFixed(1) + \" MB\";\n"
            + "  return (n/1073741824).toFixed(2) + \" GB\";\n"
            + "}\n"
            + "function ext(name){\n"
            + "  var i = name.lastIndexOf(\".\");\n"
            + "  return i > 0 ? name.substring(i+1).toUpperCase().substring(0,4) : \"FILE\";\n"
            + "}\n"
            + "function loadList(){\n"
            + "  fetch(base + \"/api/list?t=\" + TOKEN)\n"
            + "    .then(function(r){ return r.json(); })\n"
            + "    .then(function(d){\n"
            + "      var box = document.getElementById(\"list\");\n"
            + "      var files = d.files || [];\n"
            + "      if(files.length === 0){\n"
            + "        box.innerHTML = '<div class=\"empty\">手机还没有收到文件，上传一个试试吧</div>';\n"
            + "        return;\n"
            + "      }\n"
            + "      var html = \"\";\n"
            + "      for(var i=0;i<files.length;i++){\n"
            + "        var f = files[i];\n"
            + "        html += '<div class=\"row\">'\n"
            + "          + '<div class=\"icon\">' + ext(f.name) + '</div>'\n"
            + "          + '<div class=\"meta\"><div class=\"n\">' + esc(f.name) + '</div>'\n"
            + "          + '<div class=\"s\">' + sizeText(f.size) + ' · ' + f.time + '</div></div>'\n"
    + "          + '<a class=\"dl\" href=\"' + base + '/download?t=' + TOKEN + '&f=' + encodeURIComponent(f.name) + '\">下载</a>'\n"
            + "          + '<span class=\"del\" onclick=\"delFile(\\'' + encodeURIComponent(f.name).replace(/'/g,\"%27\") + '\\')\">删除</span>'\n"
            + "          + '</div>';\n"
            + "      }\n"
            + "      box.innerHTML = html;\n"
            + "    })\n"
            + "    .catch(function(){ document.getElementById(\"list\").innerHTML = '<div class=\"empty\">列表加载失败</div>'; });\n"
            + "}\n"
            + "function esc(s){\n"
            + "  return String(s).replace(/&/g,\"&amp;\").replace(/</g,\"&lt;\").replace(/>/g,\"&gt;\").replace(/\"/g,\"&quot;\");\n"
            + "}\n"
            + "function delFile(enc){\n"
            + "  if(!confirm(\"确定删除这个文件？\")) return;\n"
            + "  fetch(base + \"/api/delete?t=\" + TOKEN + \"&f=\" + enc, {method:\"POST\"}).then(loadList);\n"
            + "}\n"
            + "function upload(files){\n"
            + "  if(!files || files.length === 0) return;\n"
            + "  var i = 0;\n"
            + "  var bar = document.getElementById(\"bar\");\n"
            + "  var inner = document.getElementById(\"barInner\");\n"
            + "  var tip = document.getElementById(\"tip\");\n"
            + "  bar.style.display = \"block\";\n"
            + "  function next(){\n"
            + "    if(i >= files.length){\n"
            + "      tip.textContent = \"全部上传完成 ✓\";\n"
            + "      inner.style.width = \"100%\";\n"
            + "      setTimeout(function(){ bar.style.display=\"none\"; inner.style.width=\"0\"; }, 800);\n"
            + "      loadList();\n"
            + "      return;\n"
            + "    }\n"
            + "    var f = files[i];\n"
            + "    tip.textContent = \"正在上传：\" + f.name + \"（\" + (i+1) + \"/\" + files.length + \"）\";\n"
            + "    var xhr = new XMLHttpRequest();\n"
            + "    xhr.open(\"POST\", base + \"/upload?t=\" + TOKEN + \"&name=\" + encodeURIComponent(f.name));\n"
            + "    xhr.setRequestHeader(\"Content-Type\", \"application/octet-stream\");\n"
            + "    xhr.upload.onprogress = function(e){\n"
            + "      if(e.lengthComputable) inner.style.width = (e.loaded/e.total*100) + \"%\";\n"
            + "    };\n"
            + "    xhr.onload = function(){\n"
            + "      i++;\n"
            + "      next();\n"
            + "    };\n"
            + "    xhr.onerror = function(){\n"
            + "      tip.textContent = \"上传失败：\" + f.name;\n"
            + "      loadList();\n"
            + "    };\n"
            + "    xhr.send(f);\n"
            + "  }\n"
            + "  next();\n"
            + "}\n"
            + "var drop = document.getElementById(\"drop\");\n"
            + "var picker = document.getElementById(\"picker\");\n"
            + "drop.onclick = function(){ picker.click(); };\n"
            + "picker.onchange = function(){ upload(picker.files); picker.value = \"\"; };\n"
            + "[\"dragenter\",\"dragover\"].forEach(function(ev){\n"
            + "  drop.addEventListener(ev, function(e){ e.preventDefault(); drop.classList.add(\"over\"); });\n"
            + "});\n"
            + "[\"dragleave\",\"drop\"].forEach(function(ev){\n"
            + "  drop.addEventListener(ev, function(e){ e.preventDefault(); drop.classList.remove(\"over\"); });\n"
            + "});\n"
            + "drop.addEventListener(\"drop\", function(e){ upload(e.dataTransfer.files); });\n"
            + "loadList();\n"
            + "</script>\n"
            + "</body>\n"
            + "</html>";
}
