/*
 * Asks each image header parser in list order for an image's orientation or type and returns the
 * first answer that is not unknown. Both questions accept an InputStream, a rewinder over a parcel
 * file descriptor, or a ByteBuffer. Each public method wraps its source in a small callback that
 * calls one parser and then restores the source to its start. The shared runIntParsers or
 * runTypeParsers loop drives those callbacks, so every parser reads from the beginning however
 * much the previous one consumed.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs a list of {@link ImageHeaderParser}s in order until one of them determines the
 * orientation or {@link com.bumptech.glide.load.ImageHeaderParser.ImageType} of an image.
 */
public abstract class ImageHeaderParserUtils {

  public static int getOrientation(List<ImageHeaderParser> parsers,
      final InputStream is, final ArrayPool byteArrayPool) throws IOException {
    if (is == null) {
      return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    final InputStream toUse;
    // A stream without mark support is wrapped in a buffered stream whose buffers come from the
    // pool, because the per-parser reset below needs a mark.
    if (!is.markSupported()) {
      toUse = new RecyclableBufferedInputStream(is, byteArrayPool);
    } else {
      toUse = is;
    }

    // Each parser reads from the mark and resets the stream afterwards.
    toUse.mark(5 * 1024 * 1024);

    return runIntParsers(parsers, new IntParser() {
      @Override
      public int parse(ImageHeaderParser parser) throws IOException {
        // The reset runs even when a parser throws, so the stream is left at the mark.
        try {
          return parser.getOrientation(toUse, byteArrayPool);
        } finally {
          toUse.reset();
        }
      }
    });
  }

  public static int getOrientation(List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder,
      final ArrayPool byteArrayPool) throws IOException {
     // Opens a fresh stream on the rewound descriptor for every parser, releases its pooled buffer
     // afterwards, and rewinds again so the descriptor ends at the start.
     return runIntParsers(parsers, new IntParser() {
       @Override
       public int parse(ImageHeaderParser parser) throws IOException {
         RecyclableBufferedInputStream is = null;
         try {
           is = new RecyclableBufferedInputStream(
               new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
           return parser.getOrientation(is, byteArrayPool);
         } finally {
           if (is != null) {
             is.release();
           }
           rewinder.rewindAndGet();
         }
       }
     });
  }

  public static int getOrientation(List<ImageHeaderParser> parsers,
      final ByteBuffer byteBuffer, final ArrayPool byteArrayPool) throws IOException {
    // A null buffer yields unknown without calling any parser.
    if (byteBuffer == null) {
      return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    return runIntParsers(parsers, new IntParser() {
      @Override
      public int parse(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getOrientation(byteBuffer, byteArrayPool);
        } finally {
          ByteBufferUtil.rewind(byteBuffer);
        }
      }
    });
  }

  /**
   * Stops at the first parser whose result is not UNKNOWN_ORIENTATION; with results UNKNOWN then
   * 6, it returns 6 and never calls a third parser. An empty list returns unknown.
   */
  private static int runIntParsers(List<ImageHeaderParser> parsers, IntParser parser)
      throws IOException {
    int size = parsers.size();
    for (int i = 0; i < size; i++) {
      ImageHeaderParser imageHeaderParser = parsers.get(i);
      int result = parser.parse(imageHeaderParser);
      if (result != ImageHeaderParser.UNKNOWN_ORIENTATION) {
        return result;
      }
    }
    return ImageHeaderParser.UNKNOWN_ORIENTATION;
  }

  public static ImageType getType(List<ImageHeaderParser> parsers,
      final InputStream is, final ArrayPool byteArrayPool) throws IOException {
    if (is == null) {
      return ImageType.UNKNOWN;
    }

    final InputStream toUse;
    if (!is.markSupported()) {
      toUse = new RecyclableBufferedInputStream(is, byteArrayPool);
    } else {
      toUse = is;
    }

    // Uses the same mark-and-reset scheme as getOrientation; the 5 MB limit bounds how far a
    // parser may read and still be rewound.
    toUse.mark(5 * 1024 * 1024 /*5mb*/);

    return runTypeParsers(parsers, new ImageTypeParser() {
      @Override
      public ImageType parse(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getType(toUse);
        } finally {
          toUse.reset();
        }
      }
    });
  }

  public static ImageType getType(List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder,
      final ArrayPool byteArrayPool) throws IOException {
    return runTypeParsers(parsers, new ImageTypeParser() {
      @Override
      public ImageType parse(ImageHeaderParser parser) throws IOException {
        RecyclableBufferedInputStream is = null;
        try {
          is = new RecyclableBufferedInputStream(
              new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
          return parser.getType(is);
        } finally {
          if (is != null) {
            is.release();
          }
          rewinder.rewindAndGet();
        }
      }
    });
  }

  public static ImageType getType(List<ImageHeaderParser> parsers,
      final ByteBuffer byteBuffer) throws IOException {
    if (byteBuffer == null) {
      return ImageType.UNKNOWN;
    }

    return runTypeParsers(parsers, new ImageTypeParser() {
      @Override
      public ImageType parse(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getType(byteBuffer);
        } finally {
          ByteBufferUtil.rewind(byteBuffer);
        }
      }
    });
  }

  /**
   * Mirrors runIntParsers for types: the first non-UNKNOWN type wins, an empty list gives UNKNOWN,
   * and an exception from a parser ends the loop.
   */
  private static ImageType runTypeParsers(List<ImageHeaderParser> parsers, ImageTypeParser parser)
      throws IOException {
    int size = parsers.size();
    for (int i = 0; i < size; i++) {
      ImageHeaderParser imageHeaderParser = parsers.get(i);
      ImageType type = parser.parse(imageHeaderParser);
      if (type != ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageType.UNKNOWN;
  }

  /**
   * Callback for one parser call, letting each overload share a single loop while it controls how
   * its own source is read and restored.
   */
  private interface IntParser {
    int parse(ImageHeaderParser parser) throws IOException;
  }

  private interface ImageTypeParser {
    ImageType parse(ImageHeaderParser parser) throws IOException;
  }
}
