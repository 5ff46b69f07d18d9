package com.ixtania.myplay.xender_encryption;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Encrypts downloaded tracks with the key and cipher of {@link KeyedAesCipher}, and decrypts them
 * again for playing. An encrypted file is a sequence of blocks, one for every 100 KB of the
 * original: the length of the encrypted block (4 bytes, big-endian) followed by the block.
 */
public class FileEncryptor {

  private static final int CHUNK_SIZE = 1024 * 100;

  private final Context context;
  private final BytesCipher cipher = new KeyedAesCipher();

  public FileEncryptor(Context context) {
    this.context = context;
  }

  /**
   * Writes the encrypted file at sourcePath to output, then records the track's tags under
   * trackId. Returns false when the file could not be read or encrypted; output is left open.
   */
  public boolean encryptFile(String sourcePath, OutputStream output, String trackId) {
    try {
      byte[] key = KeyedAesCipher.deriveAesKey(context);
      DataOutputStream out = new DataOutputStream(output);
      InputStream in = new FileInputStream(sourcePath);
      try {
        byte[] buffer = new byte[CHUNK_SIZE];
        int count;
        while ((count = in.read(buffer)) != -1) {
          byte[] encrypted = cipher.encrypt(key, Arrays.copyOf(buffer, count));
          if (null == encrypted) {
            return false;
          }
          out.writeInt(encrypted.length);
          out.write(encrypted);
        }
        out.flush();
      } finally {
        in.close();
      }
    } catch (Exception e) {
      DebugLog.logException(e);
      return false;
    }

    try {
      FileTrackStore.insertTrack(context, readTrackInfo(sourcePath, trackId));
    } catch (Exception e) {
      DebugLog.logException(e);
    }
    return true;
  }

  /**
   * Writes the decrypted content of the encrypted file at sourcePath to output, which is left
   * open.
   */
  public void decrypt(String sourcePath, OutputStream output) throws IOException {
    byte[] key;
    try {
      key = KeyedAesCipher.deriveAesKey(context);
    } catch (Exception e) {
      throw new IOException(e);
    }

    DataInputStream in = new DataInputStream(new FileInputStream(sourcePath));
    try {
      while (true) {
        int length;
        try {
          length = in.readInt();
        } catch (EOFException end) {
          break;
        }
        byte[] encrypted = new byte[length];
        in.readFully(encrypted);
        byte[] plain = cipher.decrypt(key, encrypted);
        if (null == plain) {
          throw new IOException("Unable to decrypt " + sourcePath);
        }
        output.write(plain);
      }
      output.flush();
    } finally {
      in.close();
    }
  }

  private TrackInfo readTrackInfo(String sourcePath, String trackId) {
    String title = null;
    String album = null;
    String artist = null;
    long duration = 0;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(sourcePath);
      title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
      album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
      artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
      String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      if (null != time) {
        duration = Long.parseLong(time);
      }
    } catch (Exception e) {
      DebugLog.logException(e);
    } finally {
      try {
        retriever.release();
      } catch (Exception e) {
        DebugLog.logException(e);
      }
    }
    return new TrackInfo(title, album, artist, duration, trackId);
  }
}
