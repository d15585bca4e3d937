/*
 * Two file helpers: copy overwrites a file in a target directory with the bytes at a source path,
 * and getPath turns a file or content Uri into a filesystem path.
 */
package solrivo.easycrypt;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

public class FileUtils {
    /**
     * Creates or truncates databaseDir/db_name, then streams 1024-byte chunks until read returns
     * -1. Both streams are closed even if a read or write throws.
     */
    public static void copy(String importPath, File databaseDir, String db_name) throws IOException {
        File src = new File(importPath);
        File dest = new File(databaseDir, db_name);

        try (FileInputStream fis = new FileInputStream(src);
             FileOutputStream fos = new FileOutputStream(dest)) {
            byte[] buf = new byte[1024];
            int i;
            while ((i=fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
        }
    }

    /**
     * Content Uris are resolved through the media DATA column. Any query failure, including a null
     * cursor, is logged and yields null. An empty result or a scheme other than content or file
     * also gives null.
     */
    public static String getPath(final Context context, final Uri uri) throws URISyntaxException {
        String[] projection = {MediaStore.Files.FileColumns.DATA};

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                Log.e(FileUtils.class.getName(), e.getMessage(), e);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }
}
