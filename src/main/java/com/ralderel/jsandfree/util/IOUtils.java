/*
 * Static helpers that copy bytes or characters from a source to a sink through a 4096-element
 * buffer, decode bytes to text, and close streams without raising errors. The stream-to-text
 * methods wrap the input in an InputStreamReader and pass it to the Reader copy, and toString
 * collects that text in a StringWriter. None of the copy methods close what they are given.
 */
package com.ralderel.jsandfree.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class IOUtils {

	/**
	 * Each closeQuietly overload accepts null and swallows an IOException from close, so callers
	 * can use it in a finally block.
	 */
	public static void closeQuietly(InputStream input) {
		try {
			if (input != null) {
				input.close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}

	public static void closeQuietly(OutputStream output) {
		try {
			if (output != null) {
				output.close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}

	public static void closeQuietly(Reader input) {
		try {
			if (input != null) {
				input.close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}

	public static void closeQuietly(Writer output) {
		try {
			if (output != null) {
				output.close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}
	
	public static int copy(InputStream input, OutputStream output) throws IOException {
	    byte[] buffer = new byte[4096];
	    int count = 0;
	    int n = 0;
	    // read returns -1 only at end of stream, so a zero-length read just loops again; the sum
	    // of all chunks written is returned.
	    while (-1 != (n = input.read(buffer))) {
	        output.write(buffer, 0, n);
	        count += n;
	    }
	    return count;
	}
	
	public static int copy(Reader input, Writer output) throws IOException {
	    char[] buffer = new char[4096];
	    int count = 0;
	    int n = 0;
	    while (-1 != (n = input.read(buffer))) {
	        output.write(buffer, 0, n);
	        count += n;
	    }
	    return count;
	}
	
	public static void copy(InputStream input, Writer output)
	        throws IOException {
		// With no charset given, InputStreamReader decodes with the platform default charset.
		InputStreamReader in = new InputStreamReader(input);
		copy(in, output);
	}
	
	public static void copy(InputStream input, Writer output, String encoding)
	        throws IOException {
	    // A null encoding falls back to the default-charset overload rather than failing.
	    if (encoding == null) {
	    	copy(input, output);
	    } else {
	        InputStreamReader in = new InputStreamReader(input, encoding);
	        copy(in, output);
	    }
	}
	
	public static String toString(InputStream input, String encoding) throws IOException {
	    StringWriter sw = new StringWriter();
	    copy(input, sw, encoding);
	    return sw.toString();
	}
}
