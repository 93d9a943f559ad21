/*
 * Caches Java-serialized objects in files named by the caller under Constants.PATH_SD_DIR. A write
 * replaces any earlier file of the same name, a read returns the stored object or null, and delete
 * removes the file. Failures are logged and reported as false or null rather than thrown, so a
 * missing file and an unreadable one look the same to callers.
 */
package com.ralvebex.androidlingshangmen.util;

import com.ralvebex.androidlingshangmen.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 序列化缓存，文件放在默认目录 Constants.PATH_SD_DIR 下
 */
public class FileUtil {

    private static File defaultFile(String name) {
        return new File(Constants.PATH_SD_DIR, name);
    }

    /**
     * 写入缓存，obj 可以为 null（读出来也是 null）
     */
    public static boolean writeSerializableForDefaultPath(String name, Serializable obj) {
        File file = defaultFile(name);
        if (file.getParentFile() != null) {
            // Creates the cache directory on first use; if it cannot be made, opening the stream
            // fails and the write returns false.
            file.getParentFile().mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(obj);
            return true;
        } catch (Exception e) {
            Log.e("FileUtil", "write " + name + ": " + e);
            return false;
        }
    }

    /**
     * 读出缓存，没有文件或读不出时返回 null
     */
    public static Object readSerializableFromDefaultPath(String name) {
        File file = defaultFile(name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Callers cast the result; a stored null and a failed read both come back as null.
            return in.readObject();
        } catch (Exception e) {
            Log.e("FileUtil", "read " + name + ": " + e);
            return null;
        }
    }

    public static boolean deleteSerializableFileForDefaultPath(String name) {
        // False also when there was no file to delete.
        return defaultFile(name).delete();
    }
}
