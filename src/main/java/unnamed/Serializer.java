/*
 * Converts int arrays, 2-D int arrays, string arrays and item id/count lists to and from bytes
 * with DataOutputStream and DataInputStream. Each public block writer puts the encoded length as
 * an int before the bytes, writing 0 for a null input, and the matching reader reads that length,
 * returns null or does nothing for 0, and otherwise reads that many bytes and decodes them. Inside
 * a block every array starts with an int count and then its elements, so writers and readers must
 * be called in the same order on a stream. Exceptions are printed, not thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Serializer
{

	private static final int[][] readIntArray2(byte[] data)
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		// If reading fails partway, the rows read so far are returned and the rest stay null.
		int[][] arr = (int[][]) null;
		try
		{
			int len = dis.readInt();
			arr = new int[len][];
			for (int i = 0; i < len; i++)
			{
				int len2 = dis.readInt();
				int[] arr2 = new int[len2];
				for (int j = 0; j < arr2.length; j++)
				{
					arr2[j] = dis.readInt();
				}
				arr[i] = arr2;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return arr;
	}

	private static final byte[] writeIntArray2(int[][] data)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		if (data != null)
		{
			// An empty array still writes its 4-byte count, so its block length is 4, not the 0
			// that marks null.
			int len = data.length;
			try
			{
				dos.writeInt(len);
				for (int i = 0; i < len; i++)
				{
					dos.writeInt(data[i].length);
					for (int j = 0; j < data[i].length; j++)
					{
						dos.writeInt(data[i][j]);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return bos.toByteArray();
		}
		return null;
	}

	private static final int[] readIntArray(byte[] data)
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		int[] result = null;
		try
		{
			int len = dis.readInt();
			result = new int[len];
			for (int i = 0; i < len; i++)
			{
				result[i] = dis.readInt();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	private static final byte[] writeIntArray(int[] data)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		if (data != null)
		{
			// For {7, 8} this writes 4 + 8 = 12 bytes, and the block writer adds 4 more for 16.
			int len = data.length;
			try
			{
				dos.writeInt(len);
				for (int i = 0; i < len; i++)
				{
					dos.writeInt(data[i]);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return bos.toByteArray();
		}
		return null;
	}

	public static final byte[] writeStringArray(String[] data)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		if (data != null)
		{
			int len = data.length;
			try
			{
				dos.writeInt(len);
				for (int i = 0; i < len; i++)
				{
					// writeUTF puts a 2-byte length before each string, which readUTF uses to read
					// it back.
					dos.writeUTF(data[i]);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return bos.toByteArray();
		}
		return null;
	}

	public static final String[] readStringArray(byte[] data)
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		String[] result = null;
		try
		{
			int len = dis.readInt();
			result = new String[len];
			for (int i = 0; i < len; i++)
			{
				result[i] = dis.readUTF();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	private static final byte[] writeItems(Item[] items)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		if (items != null)
		{
			int len = items.length;
			try
			{
				dos.writeInt(len);
				for (int i = 0; i < len; i++)
				{
					// Each entry takes 5 bytes, an id byte then an int count, in the order
					// readEntries reads them back.
					dos.writeByte(items[i].id);
					dos.writeInt(items[i].count);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return bos.toByteArray();
		}
		return null;
	}

	private static final void readEntries(byte[] data, int itemType, ItemBag container)
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		try
		{
			int len = dis.readInt();
			for (int i = 0; i < len; i++)
			{
				// Java evaluates arguments left to right, so the id byte is read before the count,
				// matching writeItems; ids come back only in -128..127, since readByte
				// sign-extends.
				container.addItem(ItemBag.getItem(itemType,
						dis.readByte()), dis.readInt());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static final int[][] readIntArray2Block(DataInputStream dis)
	{
		try
		{
			new StringBuffer().append("dis").append(dis).toString();
			int length = dis.readInt();
			new StringBuffer().append("len").append(length).toString();
			// A length of 0 is how writeIntArray2Block marks a null array.
			if (length != 0)
			{
				byte[] data = new byte[length];
				dis.read(data);
				return readIntArray2(data);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return (int[][]) null;
	}

	public static final int[] readIntArrayBlock(DataInputStream dis)
	{
		try
		{
			int len = dis.readInt();
			if (len == 0)
			{
				return null;
			}
			byte[] data = new byte[len];
			dis.read(data);
			return readIntArray(data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static final void readEntryBlock(DataInputStream dis, int itemType, ItemBag container)
	{
		try
		{
			int len1 = dis.readInt();
			// A 0 length adds nothing to the container.
			if (len1 != 0)
			{
				byte[] data = new byte[len1];
				dis.read(data);
				readEntries(data, itemType, container);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static final void writeIntArray2Block(DataOutputStream dos, int[][] data)
	{
		try
		{
			byte[] bytes = writeIntArray2(data);
			if (bytes == null)
			{
				dos.writeInt(0);
			}
			else
			{
				dos.writeInt(bytes.length);
				dos.write(bytes);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static final void writeIntArrayBlock(DataOutputStream dos, int[] data)
	{
		try
		{
			byte[] bytes = writeIntArray(data);
			if (bytes == null)
			{
				dos.writeInt(0);
			}
			else
			{
				dos.writeInt(bytes.length);
				dos.write(bytes);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static final void writeItemsBlock(DataOutputStream dos, Item[] items)
	{
		try
		{
			byte[] bytes = writeItems(items);
			if (bytes == null)
			{
				dos.writeInt(0);
			}
			else
			{
				dos.writeInt(bytes.length);
				dos.write(bytes);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
