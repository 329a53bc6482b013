/*
 * Plays a frame-based animation in which each frame draws several images at offsets from a given
 * point. load reads the frame table and loadImages fills the images it indexes; both must run
 * before paint. nextFrame and reset move the shared frame cursor, and release drops all arrays.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimation
{
	Image[] images;
	short frameCount;//so frame
	byte[][] frameIndices;
	short[][] offsetX;
	short[][] offsetY;
	int frame = 0;

	public void paint(Graphics g, int x, int y)
	{
		if (frameIndices[frame] != null)
		{
			for (int i = 0; i < frameIndices[frame].length; i++)
			{
				g.drawImage(images[frameIndices[frame][i]], x + offsetX[frame][i], y + offsetY[frame][i], 0);
			}
		}
	}

	/**
	 * Stops on the last frame instead of wrapping and returns true there, so callers use reset to
	 * replay.
	 */
	public boolean nextFrame()
	{
		if (frame >= frameCount - 1)
			return true;
		frame++;
		return false;
	}

	public void reset()
	{
		frame = 0;
	}

	public void loadImages(String path, int size) throws IOException
	{
		images = new Image[size];
		for (int i = 0; i < size; i++)
			images[i] = Image.createImage(path + i + ".png");
	}

	/**
	 * The file holds one byte for the frame count. For each frame it holds one byte for the image
	 * count, then for each image one byte for the image index and two little-endian shorts for the
	 * x and y offsets. Frames with no images stay null, and paint draws nothing for them.
	 */
	public void load(String file) throws IOException
	{
		ResourceReader input = new ResourceReader(file);
		frameCount = (short) input.readUnsignedByte();
		if (frameCount > 0)
		{
			frameIndices = new byte[frameCount][];
			offsetX = new short[frameCount][];
			offsetY = new short[frameCount][];
			for (int i = 0; i < frameCount; i++)
			{
				int imagesOnFrame = input.readUnsignedByte();

				if (imagesOnFrame > 0)
				{
					frameIndices[i] = new byte[imagesOnFrame];
					offsetX[i] = new short[imagesOnFrame];
					offsetY[i] = new short[imagesOnFrame];
					for (int j = 0; j < imagesOnFrame; j++)
					{
						frameIndices[i][j] = (byte) input.readUnsignedByte();
						offsetX[i][j] = input.readShort();
						offsetY[i][j] = input.readShort();
					}
				}
			}
		}
		input.close();
		input = null;
	}

	public static int toUnsigned(byte b)
	{
		int value = b;
		if (value < 0)
			value += 256;
		return value;

	}

	public void release()
	{
		if (frameIndices != null)
		{
			for (int i = 0; i < frameCount; i++)
			{
				if (frameIndices[i] != null)
				{
					frameIndices[i] = null;
					offsetX[i] = null;
					offsetY[i] = null;
				}
			}
			frameIndices = null;
			offsetX = null;
			offsetY = null;
		}
		if (images != null)
		{
			for (int i = 0; i < images.length; i++)
			{
				if (images[i] != null)
				{
					images[i] = null;
				}
			}
			images = null;
		}
	}

}
