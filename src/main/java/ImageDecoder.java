import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Decodes palette-indexed image data from byte arrays into Image objects.
 */
public final class ImageDecoder
{
    private static int shiftLeft(int value, int count)
    {
        while(count-- > 0) 
        {
            value <<= 1;
        }
        return value;
    }

    private static int ceilLog2(int value)
    {
        int bits = 0;
        for(int v = value - 1; v != 0; v >>= 1)
        {
            bits++;
        }

        int result;
        if((result = value) == 1)
            result = 1;
        else
            result = bits;
        return result;
    }

    public static final Image loadImage(String s)
    {
        byte data[] = AppUtils.readResourceBytes(s);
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
        int data[] = new int[totalPixels];
        int bitsPerIndex = ceilLog2(colorCount);
        int loByteMask = shiftLeft(1, bitsPerIndex) - 1;
        int idx = 0;
        int d = 0;
        switch(bitDepth)
        {
        default:
            break;

        case 1:
            for(int k = 0; k < totalPixels; k++)
                data[k] = colors[pixelData[k] & 255];

            break;

        case 2:
            while(d < totalPixels) 
            {
                data[d++] = colors[pixelData[idx] & 1];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 1 & 1];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 2 & 1];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 3 & 1];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 4 & 1];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 5 & 1];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 6 & 1];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 7 & 1];
                idx++;
            }
            break;

        case 3:
            while(d < totalPixels) 
            {
                data[d++] = colors[pixelData[idx] & 3];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 2 & 3];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 4 & 3];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 6 & 3];
                idx++;
            }
            break;

        case 4:
            // 3-bit indices packed across byte boundaries
            while(d < totalPixels) 
            {
                data[d++] = colors[pixelData[idx] & 7];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 3 & 7];
                if(d >= totalPixels)
                    break;
                int splitSlot = d++;
                int lowBits = pixelData[idx] >> 6 & 3;
                idx++;
                data[splitSlot] = colors[lowBits | pixelData[idx] << 2 & 4];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 1 & 7];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 4 & 7];
                if(d >= totalPixels)
                    break;
                int splitSlot2 = d++;
                int lowBit = pixelData[idx] >> 7 & 1;
                idx++;
                data[splitSlot2] = colors[lowBit | pixelData[idx] << 1 & 6];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 2 & 7];
                if(d >= totalPixels)
                    break;
                data[d++] = colors[pixelData[idx] >> 5 & 7];
                idx++;
            }
            break;

        case 5:
            while(d < totalPixels) 
            {
                data[d++] = colors[pixelData[idx] & 0xf];
                if(d < totalPixels)
                    data[d++] = colors[pixelData[idx] >> 4 & 15];
                idx++;
            }
            break;

        case 6:
            while(d < totalPixels) 
            {
                int b = pixelData[idx++] & 255;
                int color = colors[b & loByteMask];
                int runLength = b >> bitsPerIndex;
                while(runLength-- > -1) 
                    data[d++] = color;
            }
            break;

        case 7:
            while(d < totalPixels) 
            {
                int b;
                if((b = pixelData[idx++] & 255) < colorCount)
                    data[d++] = colors[b];
                else
                {
                    for(; b-- > -1;)
                        data[d++] = colors[pixelData[idx] & 255];

                    idx++;
                }
            }
            break;

        case 8:
            while(d < totalPixels) 
            {
                int runLength = pixelData[idx++] & 255;
                int color = colors[pixelData[idx++] & 255];
                while(runLength-- > -1) 
                    data[d++] = color;
            }
            break;

        case 9:
            while(idx < pixelData.length) 
            {
                int b;
                int isLiteralRun = (b = pixelData[idx++] & 255) >> 7;
                int runLength = b & 127;
                if(isLiteralRun == 0)
                {
                    int color = colors[runLength & loByteMask];
                    runLength >>= bitsPerIndex;
                    while(runLength-- > -1) 
                        data[d++] = color;
                } else
                {
                    while(runLength-- > -1) 
                        data[d++] = colors[pixelData[idx] & 255];
                    idx++;
                }
            }
            break;
        }
        return Image.createRGBImage(data, width, height, true);
    }
}
