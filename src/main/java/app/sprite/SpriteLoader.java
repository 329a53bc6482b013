/*
 * Reads a packed resource of image pieces and turns each piece into an lcdui Image by assembling
 * PNG bytes in memory. A palette and a shared chunk are read once per file and reused for every
 * piece. A static header template is patched for each piece with its width, its height and four
 * stored bytes. The palette comes from a separate resource when one is named, and otherwise from
 * the piece file's own palette section. All lengths in the resources are 16-bit little-endian
 * values read by readShort.
 */
package app.sprite;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class SpriteLoader {
   private static byte[] pngSignature = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
   private static byte[] iendChunk = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
   /**
    * Header template shared by every call; indexes 8-16 and 21-24 are overwritten in place, so
    * values from the last piece loaded remain after a call.
    */
   private static byte[] ihdrChunk = new byte[]{0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 8, 0, 0, 0, 8, 4, 3, 0, 0, 0, 54, 33, -93, -72};

   // Rebuilds each stored piece as a complete PNG: signature, patched IHDR, shared palette and chunk, piece data, IEND.
   public static Image[] loadImagePieces(String fileName, String paletteFileName) {
      Image[] images = null;
      byte[] paletteChunk = null;
      byte[] sharedChunk = null;

      try {
         // Used only to get a Class for the getResourceAsStream lookups.
         Object loader = new Object();
         if (paletteFileName != null) {
            DataInputStream paletteStream = new DataInputStream(loader.getClass().getResourceAsStream(paletteFileName));
            paletteChunk = new byte[readShort(paletteStream)];
            paletteStream.readFully(paletteChunk, 0, paletteChunk.length);
            // The first four bytes of the palette section are combined high-first and divided by
            // 3: 48 gives 16, so index 16 becomes 4, while 51 gives 17, so it becomes 8.
            int colorCount = (paletteChunk[0] << 24 | paletteChunk[1] << 16 | paletteChunk[2] << 8 | paletteChunk[3] & 255) / 3;
            ihdrChunk[16] = colorCount > 16 ? (byte)8 : (byte)4;
            paletteStream.close();
            paletteStream = null;
            System.gc();
         }

         DataInputStream stream = new DataInputStream(loader.getClass().getResourceAsStream(fileName));
         short imageCount = readShort(stream);
         images = new Image[imageCount];
         if (paletteFileName == null) {
            paletteChunk = new byte[readShort(stream)];
            stream.readFully(paletteChunk, 0, paletteChunk.length);
            int colorCount = (paletteChunk[0] << 24 | paletteChunk[1] << 16 | paletteChunk[2] << 8 | paletteChunk[3] & 255) / 3;
            ihdrChunk[16] = colorCount > 16 ? (byte)8 : (byte)4;
         } else {
            // With an external palette, the embedded section's length is still read and its bytes
            // are skipped to reach the shared chunk.
            stream.skip(readShort(stream));
         }

         sharedChunk = new byte[readShort(stream)];
         stream.readFully(sharedChunk, 0, sharedChunk.length);

         for(int index = 0; index < imageCount; ++index) {
            // Each piece record is a width byte, a height byte, four bytes copied into header
            // indexes 21-24, then a length-prefixed data chunk.
            short width = (short)stream.read();
            short height = (short)stream.read();
            byte[] ihdrCrc = new byte[4];
            stream.readFully(ihdrCrc, 0, ihdrCrc.length);
            if (width < 0) {
               width = (short)(width + 256);
            }

            if (height < 0) {
               height = (short)(height + 256);
            }

            // int2byte is little-endian, so copying its indexes 3..0 stores the value high-first:
            // a width of 200 puts 0,0,0,200 at indexes 8-11.
            byte[] widthBytes = int2byte(width);
            byte[] heightBytes = int2byte(height);
            ihdrChunk[8] = widthBytes[3];
            ihdrChunk[9] = widthBytes[2];
            ihdrChunk[10] = widthBytes[1];
            ihdrChunk[11] = widthBytes[0];
            ihdrChunk[12] = heightBytes[3];
            ihdrChunk[13] = heightBytes[2];
            ihdrChunk[14] = heightBytes[1];
            ihdrChunk[15] = heightBytes[0];
            ihdrChunk[21] = ihdrCrc[0];
            ihdrChunk[22] = ihdrCrc[1];
            ihdrChunk[23] = ihdrCrc[2];
            ihdrChunk[24] = ihdrCrc[3];
            byte[] dataChunk = new byte[readShort(stream)];
            stream.readFully(dataChunk, 0, dataChunk.length);
            // Sized to the exact sum of the six parts, so the copies below end exactly at its
            // length.
            byte[] pngBytes = new byte[pngSignature.length + ihdrChunk.length + paletteChunk.length + sharedChunk.length + dataChunk.length + iendChunk.length];
            int offset = 0;
            System.arraycopy(pngSignature, 0, pngBytes, offset, pngSignature.length);
            offset += pngSignature.length;
            System.arraycopy(ihdrChunk, 0, pngBytes, offset, ihdrChunk.length);
            offset += ihdrChunk.length;
            System.arraycopy(paletteChunk, 0, pngBytes, offset, paletteChunk.length);
            offset += paletteChunk.length;
            System.arraycopy(sharedChunk, 0, pngBytes, offset, sharedChunk.length);
            offset += sharedChunk.length;
            System.arraycopy(dataChunk, 0, pngBytes, offset, dataChunk.length);
            offset += dataChunk.length;
            System.arraycopy(iendChunk, 0, pngBytes, offset, iendChunk.length);
            images[index] = Image.createImage(pngBytes, 0, pngBytes.length);
            dataChunk = null;
            pngBytes = null;
         }

         paletteChunk = null;
         sharedChunk = null;
         stream.close();
         stream = null;
         System.gc();
      } catch (Exception e) {
         // A failure is only logged: the result is null if it came before the array was created,
         // otherwise an array whose later slots stay null.
         System.out.println("LoadImagePiecesFile Err: " + e.toString() + ", File Name=" + fileName);
      }

      return images;
   }

   /**
    * Low byte first: 0x1234 gives {0x34, 0x12}.
    */
   private static byte[] short2byte(short value) {
      byte[] bytes = new byte[2];
      bytes[0] = (byte)(value & 255);
      bytes[1] = (byte)(value >> 8 & 255);
      return bytes;
   }

   private static byte[] int2byte(int value) {
      byte[] bytes = new byte[4];
      bytes[0] = (byte)(value & 255);
      bytes[1] = (byte)(value >> 8 & 255);
      bytes[2] = (byte)(value >> 16 & 255);
      bytes[3] = (byte)(value >> 24 & 255);
      return bytes;
   }

   /**
    * Two bytes low-first: {0x34, 0x12} gives 0x1234 = 4660; readFully throws EOFException if fewer
    * than two remain.
    */
   private static short readShort(DataInputStream stream) throws IOException {
      byte[] bytes = new byte[2];
      stream.readFully(bytes);
      return (short)(bytes[1] << 8 | bytes[0] & 255);
   }

   /**
    * Each byte is masked to 0-255 before shifting, so a negative low byte does not spill sign bits
    * into the higher ones.
    */
   private static int readInt(InputStream stream) throws IOException {
      byte[] bytes = new byte[4];
      stream.read(bytes);
      return (bytes[3] & 255) << 24 | (bytes[2] & 255) << 16 | (bytes[1] & 255) << 8 | bytes[0] & 255;
   }
}
