package interop;

public class LwjglBufferArrayList extends MirroredFloatArrayList
{

	@Override
	public boolean dispose()
	{
		return false;
	}

	@Override
	protected boolean resizeExternal(int externalSize, int localSize)
	{
		return false;
	}

	@Override
	protected boolean bufferData(int index)
	{
		return false;
	}

	@Override
	protected boolean bufferData(int index, int length)
	{
		return false;
	}

	@Override
	protected boolean bufferAllData()
	{
		return false;
	}
}
