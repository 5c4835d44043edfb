/*
 * Reacts to a File passed in from the activity, with the kind fixed at construction picking the
 * action. Kind 0 asks for confirmation and hands the file to a DeleteConfirmListener, kind 1 opens
 * it through a FileProvider content Uri with a VIEW intent, and any other value shares it via the
 * activity. invoke is the Kotlin one-argument function entry point: it casts its argument to File
 * and forwards it to handleFile, which does the dispatch.
 */
package app.transfer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.velvovan.lantransfer.MainActivity;

import java.io.File;
import java.util.Locale;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FileActionHandler extends Lambda implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public FileActionHandler(MainActivity activity, int kind) {
        // Arity 1 matches Function1. invoke returns Unit.INSTANCE because a Kotlin function with
        // no meaningful result still yields Unit to Java callers.
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                handleFile((File) obj);
                return unit;

            case 1:
                handleFile((File) obj);
                return unit;
        }
        handleFile((File) obj);
        return unit;
    }

    public final void handleFile(File file) {
        switch (kind) {
            case 0:
                x0.a_2.o("file", file);
                this.activity.getClass();

                // Ask for confirmation before deleting the file
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle("删除文件");
                builder.setMessage("确定删除「" + file.getName() + "」？");
                // The positive button's listener receives the file and the activity. The negative
                // button has no listener, so pressing it only dismisses the dialog and leaves the
                // file untouched.
                builder.setPositiveButton("删除", new DeleteConfirmListener(file, 0, this.activity));
                builder.setNegativeButton("取消", null);
                builder.show();
                break;

            case 1:
                x0.a_2.o("file", file);
                this.activity.getClass();

                // Lowercasing with Locale.ROOT makes "Setup.APK" yield "apk" whatever the device
                // language is. A name with no dot yields an empty extension.
                String extension = FilesKt.getExtension(file).toLowerCase(Locale.ROOT);
                x0.a_2.n("toLowerCase(...)", extension);
                MainActivity mainActivity = this.activity;
                if (x0.a_2.e(extension, "apk")) {

                    // The authority must equal the provider authority declared for this package.
                    // getUriForFile throws IllegalArgumentException for a file outside the
                    // provider's configured paths.
                    Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // The package-archive MIME type routes the VIEW intent to an installer rather
                    // than a generic viewer.
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // Without FLAG_GRANT_READ_URI_PERMISSION the receiving app cannot read the
                    // content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        mainActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                        mainActivity.showToast("系统没有可用的安装器，请到设置里允许安装未知来源应用");
                    }
                } else {

                    Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", file);

                    // The wildcard is kept when the extension is not vcf and MimeTypeMap returns
                    // null for it.
                    String mimeType = "*/*";
                    if (x0.a_2.e(extension, "vcf")) {
                        mimeType = "text/x-vcard";
                    } else {
                        String fromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        if (fromExtension != null) {
                            mimeType = fromExtension;
                        }
                    }
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        mainActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                        // No viewer for this type: fall back to sharing
                        mainActivity.shareFile(file);
                    }
                }
                break;

            default:
                x0.a_2.o("file", file);

                // Every kind other than 0 and 1 ends up here and only shares the file.
                this.activity.shareFile(file);
                break;
        }
    }
}
