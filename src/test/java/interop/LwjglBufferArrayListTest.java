/*
 * Tests a float list that keeps a local array and mirrors it into an OpenGL array buffer: edits
 * mark values dirty, and bufferAllDirtyData or a bounded bufferDataBatch pushes them. A hidden
 * GLFW window gives every test one shared GL context, made before and destroyed after them all.
 * The gpu helper reads the bound buffer back, so the tests can compare it with the local values.
 */
package interop;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL15.*;

import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL;

class LwjglBufferArrayListTest {
	private static long window;

	@BeforeAll
	static void makeContext() {
		// The hint must be set before the window is made; the invisible 16 by 16 window exists
		// only to own a context, and createCapabilities has to follow making that context current.
		assertTrue(glfwInit());
		glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
		window = glfwCreateWindow(16, 16, "gl", 0, 0);
		assertTrue(window != 0);
		glfwMakeContextCurrent(window);
		GL.createCapabilities();
	}

	@AfterAll
	static void dropContext() {
		glfwDestroyWindow(window);
		glfwTerminate();
	}

	/** reads the GL buffer of the list back */
	private static float[] gpu(LwjglBufferArrayList list) {
		float[] read = new float[list.externalSize()];
		int[] bound = new int[1];
		// The helper reads whatever buffer is bound to GL_ARRAY_BUFFER, so the check that the
		// binding is non-zero confirms the list has left a buffer bound.
		glGetIntegerv(GL_ARRAY_BUFFER_BINDING, bound);
		glGetBufferSubData(GL_ARRAY_BUFFER, 0, read);
		assertTrue(bound[0] != 0);
		return read;
	}

	private static float[] local(MirroredFloatArrayList list) {
		// The local array can be longer than the list, so only localSize values are compared.
		return Arrays.copyOf(list.localArray(), list.localSize());
	}

	@Test
	void editsReachTheGlBufferWhenBuffered() {
		LwjglBufferArrayList list = new LwjglBufferArrayList();
		for (int i = 0; i < 10; i++) {
			list.add(i);
		}
		list.bufferAllDirtyData();
		assertArrayEquals(local(list), gpu(list));

		// From 0..9, setting index 2 to 20 and index 8 to 80 and removing index 5 gives 0, 1, 20,
		// 3, 4, 6, 7, 80, 9; inserting 30 at 3 and appending 100 and 101 gives the twelve values
		// asserted.
		list.set(2, 20);
		list.set(8, 80);
		list.remove(5);
		list.add(3, 30);
		list.addAll(new float[]{100, 101});
		list.bufferAllDirtyData();
		assertArrayEquals(new float[]{0, 1, 20, 30, 3, 4, 6, 7, 80, 9, 100, 101}, gpu(list));
		assertArrayEquals(local(list), Arrays.copyOf(list.externalArray(), list.externalSize()));

		// Removing the two tail values brings externalSize back to 10 once pushed.
		list.remove(11);
		list.remove(10);
		list.bufferAllDirtyData();
		assertEquals(10, list.externalSize());
		assertArrayEquals(local(list), gpu(list));

		list.clear();
		assertEquals(0, list.localSize());
		// An empty list pushes to size zero, and the buffer still accepts new values afterwards.
		list.bufferAllDirtyData();
		assertEquals(0, list.externalSize());
		list.add(5);
		list.bufferAllDirtyData();
		assertArrayEquals(new float[]{5}, gpu(list));
		assertTrue(list.dispose());
	}

	@Test
	void aBatchPushesAtMostItsSizeAndGoesOnFromWhereItStopped() {
		LwjglBufferArrayList list = new LwjglBufferArrayList();
		list.addAll(new float[]{0, 1, 2, 3, 4, 5, 6, 7});
		list.bufferAllDirtyData();
		// Five values are marked; a batch of 3 pushes indexes 1, 2 and 4, as the GL side shows,
		// the next batch pushes 6 and 7, and a third finds nothing to push.
		for (int i : new int[]{1, 2, 4, 6, 7}) {
			list.set(i, 10 * i);
		}
		assertEquals(3, list.bufferDataBatch(3, true));
		assertArrayEquals(new float[]{0, 10, 20, 3, 40, 5, 6, 7}, gpu(list));
		assertEquals(2, list.bufferDataBatch(3, true));
		assertArrayEquals(local(list), gpu(list));
		assertEquals(0, list.bufferDataBatch(3, true));
	}

	@Test
	void onlyTheDirtyRangesArePushed() {
		LwjglBufferArrayList list = new LwjglBufferArrayList();
		list.addAll(new float[30]);
		list.bufferAllDirtyData();
		list.set(3, 1);
		list.set(25, 2);
		// a value changed behind the list's back stays as it is on the GL side
		list.localArray()[15] = 9;
		list.bufferAllDirtyData();
		float[] gpu = gpu(list);
		assertEquals(1, gpu[3]);
		assertEquals(2, gpu[25]);
		// Index 15 lies between the two marks yet stays 0, so the marks were pushed as two ranges
		// rather than one span from 3 to 25.
		assertEquals(0, gpu[15]);
	}

	@Test
	void aRemoveShiftsTheDirtyMarksAndAResizeKeepsThePushedValues() {
		LwjglBufferArrayList list = new LwjglBufferArrayList();
		list.addAll(new float[]{0, 1, 2, 3});
		list.bufferAllDirtyData();
		list.localArray()[3] = 7; // not marked: only a remove before it may push it
		list.set(1, 5);
		list.addAll(new float[]{4, 5});
		// a batch of one grows the buffer and keeps the four values pushed before
		assertEquals(1, list.bufferDataBatch(1, false));
		assertEquals(6, list.externalSize());
		// Only the marked 5 went in the batch; index 3 still holds 3, and the two appended slots
		// are zero.
		assertArrayEquals(new float[]{0, 5, 2, 3, 0, 0}, gpu(list));

		// Removing index 0 shifts every later value, so the unmarked 7 at old index 3 is pushed
		// along with the rest.
		list.remove(0);
		list.bufferAllDirtyData();
		assertArrayEquals(new float[]{5, 2, 7, 4, 5}, gpu(list));
	}

	@Test
	void anInsertMarksAsManyValuesAsItCounts() {
		LwjglBufferArrayList list = new LwjglBufferArrayList();
		list.addAll(new float[]{0, 1, 2, 3, 4});
		list.bufferAllDirtyData();
		list.set(2, 20);
		// Inserting two values at index 1 moves the marked 20 from index 2 to 4; the final buffer
		// shows that both the insert and the shifted mark were pushed.
		list.addAll(1, new float[]{10, 11});
		list.bufferAllDirtyData();
		list.set(0, -1);
		list.bufferAllDirtyData();
		assertArrayEquals(new float[]{-1, 10, 11, 1, 20, 3, 4}, gpu(list));
	}

	@Test
	void aBatchAfterRemovesStartsAgainWithinTheShorterList() {
		// For each batch mode and a remove at the front or the middle, nine of ten values are
		// pushed and three removes shorten the list to seven; one batch of ten must then push
		// something and leave the GL side equal to the local one.
		for (boolean multiple : new boolean[]{false, true}) {
			for (int removed : new int[]{0, 5}) {
				LwjglBufferArrayList list = new LwjglBufferArrayList();
				list.addAll(new float[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
				assertEquals(9, list.bufferDataBatch(9, multiple));
				for (int i = 0; i < 3; i++) {
					list.remove(removed);
				}
				assertTrue(list.bufferDataBatch(10, multiple) > 0);
				assertArrayEquals(local(list), gpu(list));
			}
		}
	}

	@Test
	void iteratorsAndSubListsGiveTheValuesInOrder() {
		LwjglBufferArrayList list = new LwjglBufferArrayList();
		list.addAll(new float[]{1, 2, 3});
		// listIteratorLocal(1) starts before index 1, so next yields 2 and set replaces that
		// value.
		ListIterator it = list.listIteratorLocal(1);
		assertEquals(2f, it.next());
		assertEquals(2, it.nextIndex());
		assertEquals(1, it.previousIndex());
		it.set(20f);
		assertEquals(3f, it.next());
		assertFalse(it.hasNext());
		// previous returns 3 again, and remove drops it, which leaves 1 and 20.
		assertEquals(3f, it.previous());
		it.remove();
		assertEquals(List.of(1f, 20f), list.subListLocal(0, 2));
		list.bufferAllDirtyData();
		// The external views read the pushed values, so they are checked only after
		// bufferAllDirtyData.
		assertEquals(List.of(20f), list.subListExternal(1, 2));
		ListIterator external = list.listIteratorExternal();
		assertEquals(1f, external.next());
		assertEquals(20f, external.next());
	}
}
