// Stand-in for the ticketing SDK: files in the app's private storage, encrypted with AES-GCM
// under a key made once and kept in the app's private preferences.
package com.belsavik.justride.sdk.platform.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belsavik.justride.sdk.error.Error;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PlatformEncryptedFileStorage {
    private static final String KEY_PREF = "file_key";
    private static final int IV_LENGTH = 12;

    private final File root;
    private final SharedPreferences prefs;

    public PlatformEncryptedFileStorage(Context context) {
        root = new File(context.getFilesDir(), "justride");
        prefs = context.getSharedPreferences("com.belsavik.justride.sdk.storage", Context.MODE_PRIVATE);
    }

    /** The file's contents, or a null success when there is no such file. */
    public Result<byte[]> getFileContents(String folder, String filename) {
        File file = new File(new File(root, folder), filename);
        if (!file.exists()) {
            return new Result<>(null, null);
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new Result<>(cipher.doFinal(data, IV_LENGTH, read - IV_LENGTH), null);
        } catch (Exception e) {
            return failure(e);
        }
    }

    public Result<Void> saveFileContents(String folder, String filename, byte[] contents) {
        File dir = new File(root, folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return new Result<>(null, new Error("storage", 2, "Cannot create " + dir, null));
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, filename))) {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            out.write(iv);
            out.write(cipher.doFinal(contents));
            return new Result<>(null, null);
        } catch (Exception e) {
            return failure(e);
        }
    }

    /** The file's last-modified date, or a null success when there is no such file. */
    public Result<Date> getLastModifiedDate(String folder, String filename) {
        File file = new File(new File(root, folder), filename);
        return new Result<>(file.exists() ? new Date(file.lastModified()) : null, null);
    }

    private synchronized SecretKeySpec key() {
        String stored = prefs.getString(KEY_PREF, null);
        if (stored == null) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            stored = Base64.encodeToString(key, Base64.NO_WRAP);
            prefs.edit().putString(KEY_PREF, stored).apply();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    private static <T> Result<T> failure(Exception e) {
        return new Result<>(null, new Error("storage", 3, String.valueOf(e.getMessage()), null));
    }
}
