/*
 * Checks ClientApiTransformer two ways. It tests the static translation between handle kinds and
 * invoke opcodes. It also checks that a class run through transformClass still loads and gives the
 * same result as the original. Sample is read from its own class file, transformed for the client
 * side, and defined in a child class loader.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import dev.xdark.clientapi.Side;
import java.util.function.IntUnaryOperator;
import org.junit.Test;
import org.objectweb.asm.ClassReader;

public class ClientApiTransformerTest {

	@Test
	public void mapsHandleKindsToInvokeOpcodesAndBack() {
		// Each pair holds a handle kind and the opcode it maps to; both directions are checked
		// with the flag false.
		int[][] pairs = { { 5, 182 }, { 6, 184 }, { 7, 183 }, { 9, 185 } };
		for (int[] pair : pairs) {
			assertEquals(pair[1], ClientApiTransformer.remapInvokeOpcode(pair[0]));
			assertEquals(pair[0], ClientApiTransformer.unmapInvokeOpcode(pair[1], false));
		}
		// With the flag true, 183 still unmaps to kind 7.
		assertEquals(7, ClientApiTransformer.unmapInvokeOpcode(183, true));
		// Values outside the pairs are rejected in both directions.
		assertThrows(IllegalArgumentException.class, () -> ClientApiTransformer.remapInvokeOpcode(1));
		assertThrows(IllegalArgumentException.class, () -> ClientApiTransformer.unmapInvokeOpcode(180, false));
	}

	@Test
	public void transformedClassLoadsAndRunsAsTheOriginal() throws Exception {
		ClassReader reader = new ClassReader(Sample.class.getResourceAsStream("ClientApiTransformerTest$Sample.class"));
		byte[] bytes = new ClientApiTransformer(Side.CLIENT, false, false).transformClass(new RemapContext(), reader.getClassName(), reader);
		// A separate loader is needed because the parent already defined Sample; the child defines
		// a second class under the same name.
		Class<?> transformed = new Loader().define(Sample.class.getName(), bytes);
		IntUnaryOperator sample = (IntUnaryOperator) transformed.getConstructor().newInstance();
		// For n = 7 the even i 0, 2, 4, 6 double to 0, 4, 8, 12 and the odd 1, 3, 5 add as they
		// are, so both sides should give 33.
		assertEquals(new Sample().applyAsInt(7), sample.applyAsInt(7));
	}

	public static final class Sample implements IntUnaryOperator {

		@Override
		public int applyAsInt(int n) {
			// The lambda makes the transformed copy carry an invokedynamic call site that must
			// still work.
			IntUnaryOperator twice = x -> x * 2;
			int sum = 0;
			for (int i = 0; i < n; i++) {
				sum += i % 2 == 0 ? twice.applyAsInt(i) : i;
			}
			return sum;
		}
	}

	private static final class Loader extends ClassLoader {

		Loader() {
			super(ClientApiTransformerTest.class.getClassLoader());
		}

		Class<?> define(String name, byte[] bytes) {
			return defineClass(name, bytes, 0, bytes.length);
		}
	}
}
