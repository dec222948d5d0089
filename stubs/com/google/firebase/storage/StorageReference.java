// Stand-in for Firebase Storage's StorageReference: a path under files/firebase-storage of the app;
// uploads copy the bytes there and the download URL is that copy's file:// Uri.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bytes on the calling thread before putFile or putBytes returns, unlike Firebase
 * Storage, which uploads in the background.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/");
        return new StorageReference(joined.replaceAll("^/|/$", ""));
    }

    public UploadTask putFile(Uri uri) {
        try {
            return store("file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                    : FirebaseApp.getApplication().getContentResolver().openInputStream(uri));
        } catch (IOException e) {
            return new UploadTask(0, e);
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        return store(new ByteArrayInputStream(bytes));
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        // A missing file fails with a plain FirebaseException here, not Firebase's
        // StorageException.
        return file.exists() ? FirebaseApp.task(Uri.fromFile(file), null)
                : FirebaseApp.<Uri>task(null, new FirebaseException("Object does not exist at location: " + path));
    }

    private File file() {
        return new File(FirebaseApp.getApplication().getFilesDir(), "firebase-storage/" + path);
    }

    private UploadTask store(InputStream in) {
        File file = file();
        file.getParentFile().mkdirs();
        long bytes = 0;
        try (InputStream from = in; OutputStream to = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = from.read(buffer)) > 0; bytes += n) {
                to.write(buffer, 0, n);
            }
            return new UploadTask(bytes, null);
        } catch (IOException e) {
            return new UploadTask(bytes, e);
        }
    }
}
