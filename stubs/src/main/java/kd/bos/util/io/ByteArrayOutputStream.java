// Stand-in for the platform's ByteArrayOutputStream: an in-memory byte stream (the JDK's).
package kd.bos.util.io;

public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {
}
