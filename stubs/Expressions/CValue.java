// Stand-in for the game runtime's expression value: the engine is not part of this project. It
// holds an int or a string.
package Expressions;

public class CValue
{
	private Object value;

	public CValue(int value)
	{
		this.value = value;
	}

	public CValue(String value)
	{
		this.value = value;
	}

	public void forceInt(int value)
	{
		this.value = value;
	}

	public void forceString(String value)
	{
		this.value = value;
	}

	public int getInt()
	{
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt((String) value);
	}

	public String getString()
	{
		return String.valueOf(value);
	}
}
