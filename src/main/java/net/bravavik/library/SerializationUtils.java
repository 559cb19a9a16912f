/*
 * Turns a Serializable object graph into Java serialization bytes held in memory; a member that
 * isn't serializable makes writeObject throw NotSerializableException.
 */
package net.bravavik.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization to bytes.
 */
public enum SerializationUtils {
    ;

    public static byte[] serialize(Serializable value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(value);
        } finally {
            // Closing flushes the stream's buffered data, so toByteArray afterwards holds the
            // complete bytes.
            out.close();
        }
        return bytes.toByteArray();
    }
}
