/*
 * Loads a resource through AppUtils.readResourceBytes and turns its palette-indexed data into an
 * Image. decodeImage reads a big-endian header with DataInputStream: a discarded int, width,
 * height, palette size, the palette ints, a format byte, then a length-prefixed pixel block. It
 * expands that block into one int per pixel according to the format byte: one byte per index,
 * packed indices of 1, 2, 3 or 4 bits, or one of four run-length schemes. ceilLog2 and shiftLeft
 * supply the index width and mask that formats 6 and 9 use to split a byte into index and run
 * count.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Decodes palette-indexed image data from byte arrays into Image objects.
 */
public final class ImageDecoder
{
    /**
     * Multiplies by 2^count through repeated shifts; shiftLeft(1, 3) is 8, and a count of zero or
     * less returns value unchanged.
     */
    private static int shiftLeft(int value, int count)
    {
        while(count-- > 0) 
        {
            value <<= 1;
        }
        return value;
    }

    /**
     * Counts the right shifts that bring value - 1 to zero, which is the number of bits that can
     * hold every index below value: 5 and 8 give 3, and 2 gives 1.
     */
    private static int ceilLog2(int value)
    {
        int bits = 0;
        for(int v = value - 1; v != 0; v >>= 1)
        {
            bits++;
        }

        int result;
        // A one-entry palette still gets one bit, where the loop alone would give zero.
        if((result = value) == 1)
            result = 1;
        else
            result = bits;
        return result;
    }

    public static final Image loadImage(String path)
    {
        byte data[] = AppUtils.readResourceBytes(path);
        return decodeImage(data);
    }

    private static Image decodeImage(byte bytes[])
    {
        int width = 0;
        int height = 0;
        int colorCount = 0;
        int colors[] = null;
        byte bitDepth = 0;
        byte pixelData[] = null;
        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
        DataInputStream dataStream = new DataInputStream(byteStream);
        try
        {
            dataStream.readInt();
            width = dataStream.readInt();
            height = dataStream.readInt();
            colorCount = dataStream.readInt();
            colors = new int[colorCount];
            for(int i = 0; i < colorCount; i++)
                colors[i] = dataStream.readInt();

            bitDepth = dataStream.readByte();
            int pixelDataLength = dataStream.readInt();
            pixelData = new byte[pixelDataLength];
            dataStream.read(pixelData, 0, pixelData.length);
            dataStream.close();
            byteStream.close();
        } catch(Exception exception){
            // read errors leave the remaining header fields at their defaults
        }

        int totalPixels = width * height;
        int pixels[] = new int[totalPixels];
        int bitsPerIndex = ceilLog2(colorCount);
        // A 5-colour palette gives 3 bits and mask 7.
        int indexMask = shiftLeft(1, bitsPerIndex) - 1;
        int idx = 0;
        int pixel = 0;
        // Any other format byte leaves every pixel 0, fully transparent once alpha is processed.
        switch(bitDepth)
        {
        default:
            break;

        case 1:
            for(int k = 0; k < totalPixels; k++)
                pixels[k] = colors[pixelData[k] & 255];

            break;

        case 2:
            // One bit per pixel, low bit first, eight pixels per byte; the check after each pixel
            // stops at the last one, so a partly used final byte is fine.
            while(pixel < totalPixels) 
            {
                pixels[pixel++] = colors[pixelData[idx] & 1];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 1 & 1];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 2 & 1];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 3 & 1];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 4 & 1];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 5 & 1];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 6 & 1];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 7 & 1];
                idx++;
            }
            break;

        case 3:
            // Two bits per pixel, four per byte, low bits first.
            while(pixel < totalPixels) 
            {
                pixels[pixel++] = colors[pixelData[idx] & 3];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 2 & 3];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 4 & 3];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 6 & 3];
                idx++;
            }
            break;

        case 4:
            // 3-bit indices packed across byte boundaries
            while(pixel < totalPixels) 
            {
                pixels[pixel++] = colors[pixelData[idx] & 7];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 3 & 7];
                if(pixel >= totalPixels)
                    break;
                // Eight pixels span three bytes. Pixel 3 takes bits 6-7 of the first byte plus bit
                // 0 of the second as its top bit, and pixel 6 takes bit 7 of the second plus bits
                // 0-1 of the third; each slot is reserved before idx moves on.
                int firstSplit = pixel++;
                int lowBits = pixelData[idx] >> 6 & 3;
                idx++;
                pixels[firstSplit] = colors[lowBits | pixelData[idx] << 2 & 4];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 1 & 7];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 4 & 7];
                if(pixel >= totalPixels)
                    break;
                int secondSplit = pixel++;
                int lowBit = pixelData[idx] >> 7 & 1;
                idx++;
                pixels[secondSplit] = colors[lowBit | pixelData[idx] << 1 & 6];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 2 & 7];
                if(pixel >= totalPixels)
                    break;
                pixels[pixel++] = colors[pixelData[idx] >> 5 & 7];
                idx++;
            }
            break;

        case 5:
            // Four bits per pixel, low nibble first.
            while(pixel < totalPixels) 
            {
                pixels[pixel++] = colors[pixelData[idx] & 0xf];
                if(pixel < totalPixels)
                    pixels[pixel++] = colors[pixelData[idx] >> 4 & 15];
                idx++;
            }
            break;

        case 6:
            while(pixel < totalPixels) 
            {
                // Low bitsPerIndex bits give the index and the rest a count, giving count + 1
                // pixels: with 4 colours, 0x0D is index 1, count 3, so four pixels.
                int b = pixelData[idx++] & 255;
                int color = colors[b & indexMask];
                int runLength = b >> bitsPerIndex;
                while(runLength-- > -1) 
                    pixels[pixel++] = color;
            }
            break;

        case 7:
            while(pixel < totalPixels) 
            {
                int b;
                // A byte below colorCount is one literal index; any larger value b repeats the
                // next byte's colour b + 1 times, so with 16 colours 0x14 0x03 gives 21 pixels of
                // colour 3.
                if((b = pixelData[idx++] & 255) < colorCount)
                    pixels[pixel++] = colors[b];
                else
                {
                    for(; b-- > -1;)
                        pixels[pixel++] = colors[pixelData[idx] & 255];

                    idx++;
                }
            }
            break;

        case 8:
            while(pixel < totalPixels) 
            {
                // Pairs of count and index, each giving count + 1 pixels: 0x02 0x05 gives three
                // pixels of colour 5.
                int runLength = pixelData[idx++] & 255;
                int color = colors[pixelData[idx++] & 255];
                while(runLength-- > -1) 
                    pixels[pixel++] = color;
            }
            break;

        case 9:
            // Stops at the end of the data rather than at the pixel count. With the high bit
            // clear, index and count share the low seven bits as in format 6; with it set, those
            // bits are the count and the next byte the index, so 0x82 0x07 gives three pixels of
            // colour 7.
            while(idx < pixelData.length) 
            {
                int b;
                int isLiteralRun = (b = pixelData[idx++] & 255) >> 7;
                int runLength = b & 127;
                if(isLiteralRun == 0)
                {
                    int color = colors[runLength & indexMask];
                    runLength >>= bitsPerIndex;
                    while(runLength-- > -1) 
                        pixels[pixel++] = color;
                } else
                {
                    while(runLength-- > -1) 
                        pixels[pixel++] = colors[pixelData[idx] & 255];
                    idx++;
                }
            }
            break;
        }
        // With processAlpha true, the top byte of each palette entry becomes the pixel's alpha.
        return Image.createRGBImage(pixels, width, height, true);
    }
}
