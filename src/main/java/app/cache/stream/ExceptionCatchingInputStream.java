/*
 * Forwards each call to inputStream. The read and skip methods catch an IOException, keep it in
 * exception and return -1 or 0, so the caller sees end of stream or nothing skipped; available,
 * close, mark and reset still throw. recycle clears both fields and offers the object to the
 * shared static pool.
 */
package app.cache.stream;

import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * Wraps an {@link java.io.InputStream} and keeps the {@link java.io.IOException}s thrown by its
 * read and skip methods instead of throwing them.
 */
public class ExceptionCatchingInputStream extends InputStream {
  /**
   * Shared by every instance; recycle synchronizes on this queue before offering to it.
   */
  public static final Queue<ExceptionCatchingInputStream> pool =
      Util.createQueue(0);

  public InputStream inputStream;
  /**
   * Holds the last caught IOException; a later successful read does not clear it, only recycle
   * does.
   */
  public IOException exception;


  // Clears this stream and returns it to the pool.
  public void recycle() {
    exception = null;
    inputStream = null;
    synchronized (pool) {
      pool.offer(this);
    }
  }

  @Override
  public int available() throws IOException {
    return inputStream.available();
  }

  @Override
  public void close() throws IOException {
    inputStream.close();
  }

  @Override
  public void mark(int readLimit) {
    inputStream.mark(readLimit);
  }

  @Override
  public boolean markSupported() {
    return inputStream.markSupported();
  }

  @Override
  public int read() {
    try {
      return inputStream.read();
    } catch (IOException e) {
      exception = e;
      // A failure looks like end of stream, so only exception tells the two apart.
      return -1;
    }
  }

  @Override
  public int read(byte[] buffer) {
    try {
      return inputStream.read(buffer);
    } catch (IOException e) {
      exception = e;
      return -1;
    }
  }

  @Override
  public int read(byte[] buffer, int byteOffset, int byteCount) {
    try {
      return inputStream.read(buffer, byteOffset, byteCount);
    } catch (IOException e) {
      exception = e;
      return -1;
    }
  }
  @Override
  public synchronized void reset() throws IOException {
    inputStream.reset();
  }

  @Override
  public long skip(long byteCount) {
    try {
      return inputStream.skip(byteCount);
    } catch (IOException e) {
      exception = e;
      return 0;
    }
  }
}
