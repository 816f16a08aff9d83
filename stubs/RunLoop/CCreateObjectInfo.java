// Stand-in for the game runtime's object creation info: the engine is not part of this project;
// neither extension reads it.
package RunLoop;

public class CCreateObjectInfo
{
}
