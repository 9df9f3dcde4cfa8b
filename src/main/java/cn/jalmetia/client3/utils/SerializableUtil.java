/*
 * Caches objects in files with Java serialization. put overwrites the file with one serialized
 * object, and get reads it back as a plain Object that callers cast.
 */
package cn.jalmetia.client3.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化到文件的缓存
 */
public class SerializableUtil {

	/**
	 * 读取文件中的对象；文件不存在或无法读取时返回 null
	 */
	public static Object get(File file) {
		// An empty file is treated like a missing one, so no stream is opened on it.
		if (!file.exists() || file.length() == 0) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike get, write errors reach the caller as IOException.
	 */
	public static void put(Object obj, File file) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(obj);
		out.close();
	}

}
