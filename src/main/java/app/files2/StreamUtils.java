package app.files2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.browser.ToggleState;

public abstract class StreamUtils {

  /**
   * Reads the bytes of an input stream from a start position into an array.
   */
  public static byte[] readRange(InputStream inputStream, long seekPos, long bytesToRead,
      boolean closeInput, int bufferSize, ToggleState cancel)
      throws IOException {
    // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the data
    // afterwards.
    ByteArrayOutputStream tempOutput = new ByteArrayOutputStream();
    boolean closeOutput = true;
    copyStream(inputStream, tempOutput, seekPos, bytesToRead, closeInput, closeOutput, bufferSize,
        cancel);
    return tempOutput.toByteArray();
  }

  /**
   * Writes the data of the input to the output, skipping to the start position and, when count
   * is greater than start, stopping after count - start bytes.
   * Closes the streams as requested.
   */
  public static void copyStream(InputStream inputStream, OutputStream outputStream, long start,
      long count, boolean closeInput, boolean closeOutput, int bufferSize, ToggleState cancel)
      throws IOException {
    try {
      long totalWritten = 0;
      byte[] buf = new byte[bufferSize];
      int len;
      // A positive value limits how many bytes are copied; zero or less copies to end of stream.
      // Example: start 100 and count 600 copy 500 bytes.
      long countToSkip = count - start;
      if (countToSkip > 0 && bufferSize > countToSkip) {
        //Avoid unnecessary reading, set limit to size
        bufferSize = (int) countToSkip;
      }
      if (start > 0) {
        long remaining = start;
        while (remaining > 0) {
          long skipped = inputStream.skip(remaining);
          if (skipped <= 0) {
            if (inputStream.read() == -1) {
              return;
            }
            skipped = 1;
          }
          remaining -= skipped;
        }
      }
      while ((len = inputStream.read(buf, 0, bufferSize)) != -1) {
        // Cancellation is checked after each read, so the last chunk read is discarded. The
        // finally block still closes the streams.
        if (cancel != null && cancel.isEnabled()) {
          return;
        }
        outputStream.write(buf, 0, len);
        totalWritten += len;
        if (countToSkip > 0) {
          if (totalWritten >= countToSkip) {
            //Already written everything to output
            return;
          } else if (bufferSize + totalWritten > countToSkip) {
            //Set limit of available bytes to read so that
            //we never read more than our limit
            bufferSize = (int) (countToSkip - totalWritten);
          }
        }
      }
    } finally {
      if (closeOutput) {
        closeQuietly(outputStream);
      }
      if (closeInput) {
        closeQuietly(inputStream);
      }
    }
  }

  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Exception ex) {
      }
    }
  }

  public static byte[] readAll(InputStream inputStream, int bufferSize, ToggleState cancel)
      throws IOException {
    // Start 0 and count 0 mean no skip and no limit. The input is closed afterwards.
    return readRange(inputStream, 0, 0, true, bufferSize, cancel);
  }

}
