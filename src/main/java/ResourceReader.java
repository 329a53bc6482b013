/*
 * Reads little-endian numbers and length-prefixed UTF-8 strings from a bundled resource stream.
 * readString reads a variable-length byte count and then that many bytes. readStringAt first jumps
 * through an offset table to reach the string.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReader
{
	private InputStream stream;

	public ResourceReader(String name)
	{
		stream = name.getClass().getResourceAsStream(name);
	}

	public void close() throws IOException
	{
		stream.close();
		stream = null;
	}

	public void skip(int n) throws IOException
	{
		stream.skip(n);
	}

	public int readUnsignedByte() throws IOException
	{
		int value = stream.read();
		if (value < 0)
		{
			value += 256;
		}
		return value;
	}

	public short readShort() throws IOException
	{
		// The low byte comes first: bytes 0x34 then 0x12 give 0x1234. Operands are evaluated left
		// to right, so the call order fixes the byte order.
		return (short) ((readUnsignedByte() & 0xFF) | (readUnsignedByte() & 0xFF) << 8);
	}

	public int readInt() throws IOException
	{
		return (readUnsignedByte() & 0xFF) | (readUnsignedByte() & 0xFF) << 8
				| (readUnsignedByte() & 0xFF) << 16 | (readUnsignedByte() & 0xFF) << 24;
	}

	public InputStream getStream()
	{
		return stream;
	}

	/**
	 * Expects a 2-byte count, then 4-byte offsets counted from the start of the stream. After
	 * reading entry idx the reader sits at byte 6 + idx*4, so for idx 1 and offset 40 it skips 30
	 * bytes and lands on byte 40.
	 */
	public String readStringAt(int idx) throws IOException
	{
		this.readShort(); // skip entry count
		this.skip(idx * 4);
		final int startPos = this.readInt();

		final int endPos = startPos - 2;

		final int skipCount = (endPos - (idx * 4 + 4));
		this.skip(skipCount);
		return this.readString();
	}

	//read n bytes, drop spaces and decode the rest as UTF-8
	public String readText(int n) throws IOException
	{
		String s = null;
		ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		byte[] buff;

		for (int i = 0; i < n; i++)
		{

			int temp = this.readUnsignedByte();
			if (temp != 0x20)
			{
				oStream.write(temp);
			}
		}

		buff = oStream.toByteArray();
		oStream.reset();
		oStream.close();

		s = new String(buff, "UTF-8");

		return s;

	}

	/**
	 * A second byte of 0 returns the first byte as signed, and 1 returns it unsigned. Otherwise
	 * the low 7 bits are joined with the next byte: 200 then 3 gives 72 + 3*128 = 456.
	 */
	public int readVarInt() throws IOException
	{
		int b = this.readUnsignedByte();
		if (b < 128)
		{
			return b;
		} else
		{
			int next = this.readUnsignedByte();
			if (next == 0)
			{
				return (byte) b;
			} else if (next == 1)
			{
				return b;
			} else
			{
				return (b & 0x7F) | (next << 7);
			}

		}
	}

	public String readString() throws IOException
	{
		return readText(readVarInt());
	}
}
