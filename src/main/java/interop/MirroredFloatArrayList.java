/*
 * Keeps a growable float list on the local side and pushes its changes to an external copy, which
 * subclasses write through the abstract hooks. Each mutator edits localValues and adds a per-index
 * mark in dirtyIndexes. Later, bufferAllDirtyData or bufferDataBatch walks those marks, merges
 * nearby dirty indexes into runs and hands each run to bufferData. A run is copied into
 * externalValues only when the hook reports success. The external side is grown before a push and
 * shrunk after it.
 */
package interop;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.IntStream;

public abstract class MirroredFloatArrayList
{
	/**
	 * externalSize changes only when resizeExternal succeeds, and then takes the local size.
	 */
	private int localSize = 0;
	private int externalSize = 0;

	/**
	 * Holds the values last pushed successfully, at the same indexes; it grows together with
	 * localValues so those copies stay in bounds.
	 */
	public float[] externalValues = new float[0];
	public float[] localValues = new float[0];

	/**
	 * Per-index count of unpushed changes, so an index set twice counts 2; dirtyCnt is their sum,
	 * and dirtyAll sets every count to 1 as well as raising allDirty.
	 */
	private int[] dirtyIndexes = new int[0];
	private int dirtyCnt = 0;
	private boolean allDirty = false;

	/**
	 * Dirty indexes fewer than redundantCopyGap positions after the previous dirty one join the
	 * same run, so a few clean values are resent instead of making another call.
	 */
	private final int newSegmentSize = 1000;
	private final int redundantCopyGap = 10;

	/**
	 * Each hook returns true on success; on false the marks stay, a message is printed and
	 * externalValues is left as it was.
	 */
	public abstract boolean dispose();
	protected abstract boolean resizeExternal(int externalSize, int localSize);
	protected abstract boolean bufferData(int index);
	protected abstract boolean bufferData(int index, int length);
	protected abstract boolean bufferAllData();

	/**
	 * Growing comes before the runs are written so they fit the external storage; shrinking comes
	 * after them.
	 */
	public void bufferAllDirtyData() {
		// TODO partial changes affect whole array
		if (localSize>externalSize) {
			resizeExternalSelf(externalSize, localSize);
		}

		if (dirtyCnt > 0 || allDirty) {
			synchronized (this) {
				if (allDirty) {
					bufferAllSelf();
				} else
				{
					// The first inner loop finds the next dirty index, the second extends last
					// while dirty indexes keep appearing within the gap: marks at 3 and 8 give one
					// bufferData(3, 6) call, marks at 3 and 20 give two calls.
					int last = 0;
					int i = 0;
					Integer first = null;
					while (dirtyCnt>0 && i<localSize)
					{
						while (i < localSize && first == null)
						{
							if (dirtyIndexes[i] > 0)
							{
								first = i;
								last = first;
							}
							i++;
						}
						while (i<last+redundantCopyGap && i<localSize)
						{
							if (dirtyIndexes[i] > 0)
							{
								last = i;
							}
							i++;
						}
						if (first != null)
						{
							if (first==0 && last >= localSize-1) {
								bufferAllSelf();
							}
							else {
								if (first == last) {
									bufferSelf(first);
								}
								else {
									bufferSelf(first, last);
								}
							}
							first = null;
						}
					}
				}
			}
		}

		if (localSize<externalSize ) {
			resizeExternalSelf(externalSize, localSize);
		}
	}

	/**
	 * Where the next batch resumes; it wraps to 0 at the smaller size or when no dirty index
	 * follows it, so repeated calls cycle through the list.
	 */
	int lastBatchedIndex = 0;

	/**
	 * Buffers at most batchSize dirty elements, continuing from the last batched index.
	 */
	public int bufferDataBatch(int batchSize, boolean allowMultipleBufferCalls) {
		// TODO partial changes affect whole array
		if (localSize>externalSize) {
			resizeExternalSelf(externalSize, localSize);
		}
		// Attempts count failed pushes too and bound the batch; only successes are returned.
		int cntAttemptedToBuffer = 0;
		int cntBuffered = 0;

		if (dirtyCnt > 0 || allDirty) {
			synchronized (this) {
				while (cntAttemptedToBuffer<batchSize && (dirtyCnt > 0 || allDirty))
				{
					if (lastBatchedIndex >= Math.min(localSize, externalSize)) { // the list shrank since the last batch
						resetBatchingIndex();
					}
					int remaining = batchSize - cntAttemptedToBuffer;
					// A batch never passes the smaller size: lastBatchedIndex 40, batchSize 25 and
					// sizes 50 and 60 give max 50, so an all-dirty round pushes 40 to 49.
					int max = Math.min(lastBatchedIndex + remaining, Math.min(localSize, externalSize));
					// A partial push clears allDirty, but the marks dirtyAll set stay on the rest,
					// so later rounds reach them through the per-index scan.
					if (allDirty)
					{
						if (bufferSelf(lastBatchedIndex, max-1)) {
							cntBuffered += max - lastBatchedIndex;
						}
						cntAttemptedToBuffer += max - lastBatchedIndex;
						lastBatchedIndex = max;
					} else
					{
						int last = 0;
						int i = lastBatchedIndex;
						Integer first = null;
						while (dirtyCnt > 0 && i < localSize && cntAttemptedToBuffer < batchSize)
						{
							while (i < localSize && first == null)
							{
								if (dirtyIndexes[i] > 0)
								{
									first = i;
									last = first;
								}
								i++;
							}
							// A run also may not grow wider than what is left of the batch.
							while (
									i < last + redundantCopyGap
									&& i < localSize
									&& i - first < batchSize - cntAttemptedToBuffer
							)
							{
								if (dirtyIndexes[i] > 0)
								{
									last = i;
								}
								i++;
							}
							if (first != null)
							{
								if (first == last)
								{
									if (bufferSelf(first)) {
										cntBuffered += 1;
									}
									cntAttemptedToBuffer += 1;
								} else
								{
									if (bufferSelf(first, last)) {
										cntBuffered += last - first+1;
									}
									cntAttemptedToBuffer += last - first + 1;
								}
								lastBatchedIndex = last;
								first = null;
							}
							else {
								// No dirty index lies after lastBatchedIndex, so the next round or
								// call starts again from 0.
								resetBatchingIndex();
							}
						}
					}
					if (lastBatchedIndex == Math.min(localSize, externalSize)) {
						resetBatchingIndex();
					}
					if (!allowMultipleBufferCalls) {
						break;
					}
				}
			}
		}

		if (localSize<externalSize ) {
			resizeExternalSelf(externalSize, localSize);
		}
		return cntBuffered;
	}

	public void resetBatchingIndex() {
		lastBatchedIndex = 0;
	}

	/**
	 * to is inclusive: from 3 to 8 sends 6 values.
	 */
	private boolean bufferSelf(int from, int to) {
		boolean ok = bufferData(from, to-from+1);
		if (ok) {
			System.arraycopy(localValues, from, externalValues, from, to-from+1);
			undirty(from, to+1);
		} else {
			System.out.println("Failed to update external float array from "+from+" to "+to+".");
		}
		return ok;
	}

	private boolean bufferSelf(int index) {
		boolean ok = bufferData(index);
		if (ok) {
			externalValues[index] = localValues[index];
			undirty(index);
		}
		else {
			System.out.println("Failed to update external float array at index "+index+".");
		}
		return ok;
	}

	private boolean bufferAllSelf() {
		boolean ok = bufferAllData();
		if (ok) {
			System.arraycopy(localValues, 0, externalValues, 0, localSize);
			undirtyAll();
		}
		else {
			System.out.println("Failed to update entire external float array.");
		}
		return ok;
	}

	/**
	 * Only the field externalSize changes, and only on success, so a failed resize is retried at
	 * the next push while the sizes still differ.
	 */
	private boolean resizeExternalSelf(int externalSize, int localSize) {
		boolean ok = resizeExternal(externalSize, localSize);
		if (ok) {
			this.externalSize = localSize;
		}
		else {
			System.out.println("Failed to resize external float array from "+externalSize+" to "+localSize+" elements.");
		}
		return ok;
	}

	public int localSize()
	{
		return localSize;
	}

	public int externalSize()
	{
		return externalSize;
	}

	public boolean isLocalEmpty()
	{
		return localSize == 0;
	}

	public boolean isExternalEmpty()
	{
		return externalSize == 0;
	}

	/**
	 * Each float is boxed and compared with o.equals, so a Double or Integer argument never
	 * matches.
	 */
	public boolean containsLocal(Object o)
	{
		for (int i = 0; i < localSize; i++)
		{
			if (o.equals(localValues[i]))
			{
				return true;
			}
		}
		return false;
	}

	public boolean containsExternal(Object o)
	{
		for (int i = 0; i < externalSize; i++)
		{
			if (o.equals(externalValues[i]))
			{
				return true;
			}
		}
		return false;
	}

	public Iterator iteratorLocal()
	{
		return new Iterator<Object>()
		{
			int i = 0;
			@Override
			public boolean hasNext()
			{
				return i < localSize;
			}

			@Override
			public Object next()
			{
				return localValues[i++];
			}
		};
	}

	public Iterator iteratorExternal()
	{
		return new Iterator<Object>()
		{
			int i = 0;
			@Override
			public boolean hasNext()
			{
				return i < externalSize;
			}

			@Override
			public Object next()
			{
				return externalValues[i++];
			}
		};
	}

	public float[] localArray()
	{
		return localValues;
	}

	public float[] externalArray()
	{
		return externalValues;
	}

	public boolean add(float value)
	{
		synchronized (this) {
			if (localValues.length == localSize) {
				checkResizeBackingArrays(localSize + 1);
			}
			localValues[localSize++] = value;
			dirty(localSize - 1);
		}
		return true;
	}

	private void dirty(int index) {
		dirtyIndexes[index]++;
		dirtyCnt++;
	}

	/**
	 * A range from 0 to the smaller size switches to dirtyAll, which replaces the existing counts.
	 */
	private void dirty(int fromInclusive, int toExclusive) {
		if (fromInclusive == 0 && toExclusive == Math.min(externalSize, localSize)) {
			dirtyAll();
		} else {
			for (int i = fromInclusive; i < toExclusive; i++) {
				dirtyIndexes[i]++;
			}
			dirtyCnt += toExclusive - fromInclusive;
		}
	}

	private void dirtyAll() {
		Arrays.fill(dirtyIndexes, 0, localSize, 1);
		dirtyCnt = localSize;
		allDirty = true;
	}

	/**
	 * Subtracts the whole count at the index, however often it was set.
	 */
	private void undirty(int index) {
		dirtyCnt -= dirtyIndexes[index];
		dirtyIndexes[index] = 0;
		allDirty = false;
	}

	private void undirty(int fromInclusive, int toExclusive) {
		if (fromInclusive == 0 && toExclusive == localSize) {
			undirtyAll();
		} else {
			int cnt = 0;
			for (int i = fromInclusive; i < toExclusive; i++) {
				cnt += dirtyIndexes[i];
			}
			Arrays.fill(dirtyIndexes, fromInclusive, toExclusive, 0);
			dirtyCnt -= cnt;
			allDirty = false;
		}
	}

	private void undirtyAll() {
		Arrays.fill(dirtyIndexes, 0);
		dirtyCnt = 0;
		allDirty = false;
	}

	/**
	 * Shifts the values and marks after index down, removes the removed index's marks from
	 * dirtyCnt, then dirties every moved index: removing index 2 of 5 dirties the new indexes 2
	 * and 3.
	 */
	public float remove(int index)
	{
		float removed = 0;
		synchronized (this) {
			removed = localValues[index];
			int dirtyAtIndex = dirtyIndexes[index];

			if (index != localSize - 1) {
				System.arraycopy(localValues, index + 1, localValues, index, localSize - index - 1);
				System.arraycopy(dirtyIndexes, index + 1, dirtyIndexes, index, localSize - index - 1);
			}
			localValues[--localSize] = 0;
			dirtyIndexes[localSize] = 0;
			dirtyCnt -= dirtyAtIndex;
			dirty(index, localSize); // the values after index moved down
		}
		return removed;
	}

	public boolean addAll(float[] values)
	{
		return addAll(localSize, values);
	}

	/**
	 * index equal to localSize appends; otherwise the tail and its marks move up by values.length,
	 * and the inserted slots are zeroed so dirty leaves each at 1.
	 */
	public boolean addAll(int index, float[] values)
	{
		synchronized (this) {
			int nextSize = localSize + values.length;
			if (nextSize > localValues.length) {
				checkResizeBackingArrays(nextSize);
			}
			if (index < localSize) {
				System.arraycopy(localValues, index, localValues, index + values.length, localSize - index);
				System.arraycopy(dirtyIndexes, index, dirtyIndexes, index + values.length, localSize - index);
				Arrays.fill(dirtyIndexes, index, index + values.length, 0); // their marks moved up with them
			}
			System.arraycopy(values, 0, localValues, index, values.length);
			localSize = nextSize;

			dirty(index, localSize); // the inserted values and those moved up
		}
		return true;
	}

	/**
	 * Rounds up to the next multiple strictly above nextSize: 1 gives 1000, 1000 gives 2000, 2500
	 * gives 3000.
	 */
	private void checkResizeBackingArrays(int nextSize)
	{
		if (nextSize > localValues.length)
		{
			// round the capacity up to a multiple of the segment size
			int newSize = ((nextSize + newSegmentSize) / newSegmentSize) * newSegmentSize;
			localValues = Arrays.copyOf(localValues, newSize);
			dirtyIndexes = Arrays.copyOf(dirtyIndexes, newSize);
			externalValues = Arrays.copyOf(externalValues, newSize);
		}
	}

	public synchronized void clear()
	{
		Arrays.fill(localValues, 0);
		localSize = 0;
		undirtyAll(); // nothing is left to push: the external side shrinks at the next buffering
	}

	public Object getLocal(int index)
	{
		return localValues[index];
	}

	public Object getExternal(int index)
	{
		return externalValues[index];
	}

	public synchronized float set(int index, float element)
	{
		float was = localValues[index];
		localValues[index] = element;
		dirty(index);
		return was;
	}

	public void add(int index, float element)
	{
		addAll(index, new float[]{element});
	}

	public int indexOfLocal(Object o)
	{
		for (int i = 0; i < localSize; i++) {
			if (o.equals(localValues[i])) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfExternal(Object o)
	{
		for (int i = 0; i < externalSize; i++) {
			if (o.equals(externalValues[i])) {
				return i;
			}
		}
		return -1;
	}

	public int lastIndexOfLocal(Object o)
	{
		for (int i = localSize-1; i >= 0; i--) {
			if (o.equals(localValues[i])) {
				return i;
			}
		}
		return -1;
	}

	public int lastIndexOfExternal(Object o)
	{
		for (int i = externalSize-1; i >= 0; i--) {
			if (o.equals(externalValues[i])) {
				return i;
			}
		}
		return -1;
	}

	public ListIterator listIteratorLocal()
	{
		return listIteratorLocal(0);
	}

	public ListIterator listIteratorLocal(int index)
	{
		return new ListIterator<Object>()
		{
			int i = index;
			int last = -1; // the index of the value next() or previous() returned last
			@Override
			public boolean hasNext()
			{
				return i < localSize;
			}

			@Override
			public Object next()
			{
				return localValues[last = i++];
			}

			@Override
			public boolean hasPrevious()
			{
				return i>0;
			}

			@Override
			public Object previous()
			{
				return localValues[last = --i];
			}

			@Override
			public int nextIndex()
			{
				return i;
			}

			@Override
			public int previousIndex()
			{
				return i-1;
			}

			@Override
			public void remove()
			{
				MirroredFloatArrayList.this.remove(last);
				i = last;
			}

			@Override
			public void set(Object o)
			{
				MirroredFloatArrayList.this.set(last, (Float) o);
			}

			@Override
			public void add(Object o)
			{
				MirroredFloatArrayList.this.add(i, (Float) o);
				i++;
			}
		};
	}

	public ListIterator listIteratorExternal()
	{
		return listIteratorExternal(0);
	}

	/**
	 * Reads come from externalValues, but remove, set and add change the local side, which reaches
	 * the external side only at the next push.
	 */
	public ListIterator listIteratorExternal(int index)
	{
		return new ListIterator<Object>()
		{
			int i = index;
			int last = -1; // the index of the value next() or previous() returned last
			@Override
			public boolean hasNext()
			{
				return i < externalSize;
			}

			@Override
			public Object next()
			{
				return externalValues[last = i++];
			}

			@Override
			public boolean hasPrevious()
			{
				return i>0;
			}

			@Override
			public Object previous()
			{
				return externalValues[last = --i];
			}

			@Override
			public int nextIndex()
			{
				return i;
			}

			@Override
			public int previousIndex()
			{
				return i-1;
			}

			@Override
			public void remove()
			{
				MirroredFloatArrayList.this.remove(last);
				i = last;
			}

			@Override
			public void set(Object o)
			{
				MirroredFloatArrayList.this.set(last, (Float) o);
			}

			@Override
			public void add(Object o)
			{
				MirroredFloatArrayList.this.add(i, (Float) o);
				i++;
			}
		};
	}

	/**
	 * Returns an unmodifiable copy, not a view.
	 */
	public List subListLocal(int fromIndex, int toIndex)
	{
		return IntStream.range(fromIndex, toIndex).mapToObj(i -> localValues[i]).toList();
	}

	public List subListExternal(int fromIndex, int toIndex)
	{
		return IntStream.range(fromIndex, toIndex).mapToObj(i -> externalValues[i]).toList();
	}

}
