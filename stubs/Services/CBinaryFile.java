// Stand-in for the game runtime's reader of stored object data: the engine is not part of this
// project. Little-endian; strings are fixed-size, Unicode (two bytes a character) when bUnicode.
package Services;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CBinaryFile
{
	public boolean bUnicode;
	private final ByteBuffer data;

	public CBinaryFile(byte[] data)
	{
		this.data = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	public short readShort()
	{
		return data.getShort();
	}

	/** Reads n characters and gives the text up to the first NUL. */
	public String readString(int n)
	{
		StringBuilder text = new StringBuilder();
		boolean ended = false;
		for (int i = 0; i < n; i++)
		{
			char c = bUnicode ? data.getChar() : (char) (data.get() & 0xFF);
			ended |= c == 0;
			if (!ended)
				text.append(c);
		}
		return text.toString();
	}
}
