package interop;

import static org.lwjgl.opengl.GL15.*;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;

/**
 * A mirrored float list whose external side is an OpenGL array buffer, on the GL context current on the calling thread.
 */
public class LwjglBufferArrayList extends MirroredFloatArrayList
{
	private int buffer = 0;

	/** the buffer, created on first use */
	private int buffer()
	{
		// OpenGL never returns 0 as a buffer name, so 0 means "not yet created".
		if (buffer == 0) {
			buffer = glGenBuffers();
		}
		// Binds on every call, so the next buffer call targets this buffer even if another was
		// bound in between.
		glBindBuffer(GL_ARRAY_BUFFER, buffer);
		return buffer;
	}

	private boolean upload(float[] values, int index, int length)
	{
		FloatBuffer data = BufferUtils.createFloatBuffer(length);
		data.put(values, index, length).flip();
		buffer();
		// The offset is in bytes: index 3 starts at byte 12.
		glBufferSubData(GL_ARRAY_BUFFER, (long) index * Float.BYTES, data);
		return glGetError() == GL_NO_ERROR;
	}

	@Override
	public boolean dispose()
	{
		glDeleteBuffers(buffer);
		// The next use creates a new buffer.
		buffer = 0;
		return glGetError() == GL_NO_ERROR;
	}

	@Override
	protected boolean resizeExternal(int externalSize, int localSize)
	{
		buffer();
		glBufferData(GL_ARRAY_BUFFER, (long) localSize * Float.BYTES, GL_DYNAMIC_DRAW);
		// the new storage starts empty: put back the values that were pushed before
		return glGetError() == GL_NO_ERROR && upload(externalValues, 0, Math.min(externalSize, localSize));
	}

	@Override
	protected boolean bufferData(int index)
	{
		return upload(localValues, index, 1);
	}

	@Override
	protected boolean bufferData(int index, int length)
	{
		return upload(localValues, index, length);
	}

	@Override
	protected boolean bufferAllData()
	{
		return upload(localValues, 0, localSize());
	}
}
