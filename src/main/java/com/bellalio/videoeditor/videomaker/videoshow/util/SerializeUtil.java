package com.bellalio.videoeditor.videomaker.videoshow.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Deep copies of Serializable objects, made by writing them out and reading them back.
 */
public class SerializeUtil {

    public static Object deepCopy(Object source) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(source);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            Object copy = in.readObject();
            in.close();
            return copy;
        } catch (Exception e) {
            throw new IllegalStateException("cannot copy " + source, e);
        }
    }

    /**
     * The list must be Serializable (an ArrayList of Serializable items).
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopyList(List<T> source) {
        return (List<T>) deepCopy(source);
    }
}
