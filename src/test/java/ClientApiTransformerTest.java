import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ClientApiTransformerTest {

	@Test
	public void mapsHandleKindsToInvokeOpcodesAndBack() {
		int[][] pairs = { { 5, 182 }, { 6, 184 }, { 7, 183 }, { 9, 185 } };
		for (int[] pair : pairs) {
			assertEquals(pair[1], ClientApiTransformer.remapInvokeOpcode(pair[0]));
			assertEquals(pair[0], ClientApiTransformer.unmapInvokeOpcode(pair[1], false));
		}
		assertThrows(IllegalArgumentException.class, () -> ClientApiTransformer.remapInvokeOpcode(1));
		assertThrows(IllegalArgumentException.class, () -> ClientApiTransformer.unmapInvokeOpcode(180, false));
	}
}
