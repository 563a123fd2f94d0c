/*
 * Static helpers for files on Android. They copy, move and delete files and folders, measure and
 * format sizes, read text assets, copy a content Uri into the share directory and open a share
 * chooser for a file. The copy and delete helpers swallow their errors, so callers learn of a
 * failure only by checking the file system afterwards; moveFile does this by comparing lengths.
 * copyUriToFile passes its opened stream to writeStreamToFile, which closes it. shareFile exposes
 * a file through a FileProvider whose authority is the package name plus ".provider".
 */
package app.util5;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.media2.ShareImageHelper;
import o.o.joey.MyApplication;
import o.o.joey.R;

public class FileUtils {

    /**
     * Appends the source bytes when the destination file already exists and creates the file
     * otherwise, after making any missing parent folders. destParent is the destination itself
     * made absolute, so its getParentFile is the folder that mkdirs creates. exists() is checked
     * before the output stream opens, so the append flag shows whether the file was there before
     * this call. Every error, including a missing source, is swallowed, and both streams are
     * closed in the finally block whether or not the copy finished.
     */
    public static void copyFileAppend(final String srcFilePath, final String destFilePath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            final File destFile = new File(destFilePath);
            final File destParent = new File(destFile.getAbsolutePath());
            destParent.getParentFile().mkdirs();
            in = new FileInputStream(srcFilePath);
            //false overwrite
            out = new FileOutputStream(destFilePath, destParent.exists());

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 only at end of stream and may fill fewer than 1024 bytes, so each
            // pass writes just the first len bytes of the buffer.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (final Throwable ignored) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final Throwable ex2) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (final Throwable ex2) {
                }
            }
        }
    }

    /**
     * Closes the stream and ignores an IOException. A null argument does nothing, and unchecked
     * exceptions from close still propagate to the caller.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Same chunked copy as copyFileAppend, but an existing destination is always truncated. A
     * failure gives no signal and can leave a partly written destination, which is why moveFile
     * compares lengths before it deletes the source.
     */
    public static void copyFile(final String srcFilePath, final String destFilePath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            final File destFile = new File(destFilePath);
            final File destParent = new File(destFile.getAbsolutePath());
            destParent.getParentFile().mkdirs();
            in = new FileInputStream(srcFilePath);
            out = new FileOutputStream(destFilePath);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (final Throwable ignored) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final Throwable ex2) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (final Throwable ex2) {
                }
            }
        }
    }

    /**
     * Copies the content behind uri into a new file in the share directory and returns that file.
     * It returns null when the stream cannot be opened or when the write fails. The file name is
     * the current time in milliseconds plus an extension chosen from the MIME type.
     * writeStreamToFile takes over the opened stream and closes it.
     */
    public static File copyUriToFile(final Uri uri, final Context context) {
        final ContentResolver cr = context.getContentResolver();
        final String mimeType = UiHelper.getMimeTypeOfUri(uri);
        String newFileExtension = "";
        if ("image/gif".equals(mimeType)) {
            newFileExtension = ".gif";
        } else if ("image/png".equals(mimeType)) {
            newFileExtension = ".png";
        } else if ("image/jpg".equals(mimeType)) {
            newFileExtension = ".jpg";
        } else if ("image/jpeg".equals(mimeType)) {
            newFileExtension = ".jpeg";
        } else {
            // Any other type uses the text after the last slash as the extension, so "video/mp4"
            // gives ".mp4". A null MIME type throws here and leaves the extension empty, which
            // gives a file named by the timestamp alone.
            try {
                String[] split = mimeType.split("/");
                newFileExtension = "." + split[split.length - 1];
            } catch (final Exception ignored) {

            }
        }
        InputStream is;
        try {
            is = cr.openInputStream(uri);
        } catch (final FileNotFoundException e) {
            return null;
        }
        String fileName = String.valueOf(System.currentTimeMillis()) + newFileExtension;
        final File destDir = ShareImageHelper.ensureShareDir();
        final File dest = new File(destDir, fileName);
        if (writeStreamToFile(is, dest)) {
            return dest;
        } else {
            // Removes the partly written file so that a failed copy leaves nothing behind in the
            // share directory.
            dest.delete();
            return null;
        }
    }

    /**
     * Deletes children depth first, because File.delete will not remove a non-empty directory. It
     * stops at the first child that cannot be deleted and returns false, leaving the remaining
     * entries in place. A null argument returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return false;
        }
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteRecursive(new File(fileOrDirectory, children[i]))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Deletes one path and ignores both a false result and any exception. A non-empty directory is
     * left as it is.
     */
    public static void deleteFile(final String path) {
        try {
            File file = new File(path);
            file.delete();
        } catch (Throwable ignored) {

        }
    }

    /**
     * A null list does nothing. Each path is deleted on its own, so one failure does not stop the
     * others.
     */
    public static void deleteFiles(final List<String> filePaths) {
        if (filePaths == null) {
            return;
        }
        for (String filePath : filePaths) {
            deleteFile(filePath);
        }
    }

    /**
     * Deletes only the direct entries of folder. Subfolders that still hold files stay, because
     * File.delete does not remove a non-empty directory.
     */
    public static void clearDirectory(final File folder) {
        File[] files = folder.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Deletes every direct entry of dir whose name is not in menDcim, matched by exact name
     * through List.contains. It returns without acting when dir is null, missing or a plain file,
     * or when the list is null. Any error during the loop is swallowed.
     */
    public static void deleteExcept(final File dir, final List<String> menDcim) {
        if (dir == null || !dir.exists() || dir.isFile() || menDcim == null) {
            return;
        }
        try {
            for (final File file : dir.listFiles()) {
                if (!menDcim.contains(file.getName())) {
                    try {
                        file.delete();
                    } catch (Throwable ignored) {

                    }
                }
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Sums file lengths in bytes and descends into subfolders. Null gives 0, a plain file gives
     * its own length, and a folder whose listing is null counts as 0. Example: a folder with a
     * 100-byte file and a subfolder holding a 50-byte file gives 150.
     */
    public static long getSize(final File file) {
        if (file == null) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long length = 0;
        final File[] files = file.listFiles();
        if (files == null) {
            return length;
        }
        for (File file1 : files) {
            length += file1.isFile() ? file1.length() : getSize(file1);
        }
        return length;
    }

    /**
     * For content Uris it prefers the DISPLAY_NAME column. For other Uris, or when that lookup
     * finds nothing, it takes the text after the last slash of the Uri path, so "/a/b/c.jpg" gives
     * "c.jpg". Any exception, such as one from a null scheme or path, returns an empty string.
     */
    public static String getFileName(final Uri uri, Context context) {
        String filename = null;
        try {
            if (uri.getScheme().equals("content")) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                try {
                    // Only the first row is read. An empty cursor leaves filename null, so the
                    // path fallback below runs.
                    if (cursor != null && cursor.moveToFirst()) {
                        filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Fall back to the last path segment
            if (filename == null) {
                filename = uri.getPath();
                int cut = filename.lastIndexOf('/');
                if (cut != -1) {
                    filename = filename.substring(cut + 1);
                }
            }
            return filename;
        } catch (final Throwable ignored) {
            return "";
        }
    }

    /**
     * Sizes under 1024 print as bytes. Otherwise exp is the whole number of 1024 steps, and the
     * prefix is taken at index exp - 1. Example: 5,000,000 gives a log ratio of about 2.22, so exp
     * is 2, the prefix is M, and 5,000,000 / 1,048,576 is about 4.77, which prints "4.8 MB".
     * String.format uses the default locale, so the decimal separator can vary.
     */
    public static String formatFileSize(final long size) {
        if (size < 1024) {
            return size + " B";
        }
        int unit = 1024;
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = ("kMGTPE").charAt(exp - 1) + "";
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    public static boolean fileExists(final File fileToBeChecked) {
        return fileToBeChecked != null && fileToBeChecked.exists();
    }

    /**
     * Copies first and deletes the source only when the destination is a file of the same length.
     * On any copy failure the source is therefore kept.
     */
    public static void moveFile(final String srcPath, final String destPath) {
        copyFile(srcPath, destPath);
        final File srcFile = new File(srcPath);
        final File destFile = new File(destPath);
        if (destFile.isFile() && destFile.length() == srcFile.length()) {
            deleteFile(srcPath);
        }
    }

    /**
     * Returns the asset's lines decoded as UTF-8, without line terminators. Null arguments give an
     * empty list. A read error gives the lines read so far, which is an empty list when the asset
     * could not be opened.
     */
    public static List<String> readLinesFromAsset(final Context context,
                                                  final String fileName) {

        List<String> content = new ArrayList<>();
        if (context == null || fileName == null) {
            return content;
        }
        try {
            InputStream is;
            is = context.getAssets().open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String str;
            while ((str = br.readLine()) != null) {
                content.add(str);
            }
            br.close();
        } catch (final Throwable ignored) {

        }
        return content;
    }

    /**
     * Joins the asset's UTF-8 lines with no separator, so "a\nb" becomes "ab". Null arguments or
     * any error return an empty string.
     */
    public static String readAssetText(final Context context,
                                       final String fileName) {
        if (context == null || fileName == null) {
            return "";
        }
        try {
            StringBuilder builder = new StringBuilder();
            InputStream is;
            is = context.getAssets().open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String str;
            while ((str = br.readLine()) != null) {
                builder.append(str);
            }
            br.close();
            return builder.toString();
        } catch (final Throwable ignored) {

        }
        return "";
    }

    /**
     * Builds a content Uri for file through FileProvider, using the package name plus ".provider"
     * as the authority. The app must declare a matching provider, or getUriForFile throws. The
     * MIME type comes from the content resolver for that Uri, and the chooser is started from the
     * given context. Nothing happens when context or file is null.
     */
    public static void shareFile(final Context context, final File file) {
        if (context != null && file != null) {
            Uri contentUri = FileProvider.getUriForFile(MyApplication.getInstance(),
                    MyApplication.getInstance().getPackageName() + ".provider", file);
            // Create the share intent and start the share activity
            Intent share = new Intent(Intent.ACTION_SEND);
            // The grant flags let the receiving app open the content Uri, which it could not read
            // without them.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
            share.setType(MyApplication.getInstance().getContentResolver().getType(contentUri));
            context.startActivity(Intent.createChooser(share, AppUtils.getString2(R.string.share_chooser_title)));
        }
    }

    /**
     * Copies the whole stream into dest, replacing its content, and returns true only after a
     * flush that raises no IOException. Both streams are closed in every case, so callers must not
     * reuse is afterwards.
     */
    public static boolean writeStreamToFile(final InputStream is, final File dest) {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] buffer = new byte[1024];
            int length;

            while ((length = is.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, length);
            }
            bufferedOutputStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(bufferedOutputStream);
        }
    }


}
