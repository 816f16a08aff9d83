// Stand-in for the game runtime's image bank: the engine is not part of this project. The game's
// images by handle.
package Banks;

import java.util.HashMap;
import java.util.Map;

public class CImageBank
{
	private final Map<Short, CImage> images = new HashMap<>();

	public void addImage(short handle, CImage image)
	{
		images.put(handle, image);
	}

	public CImage getImageFromHandle(short handle)
	{
		return images.get(handle);
	}
}
