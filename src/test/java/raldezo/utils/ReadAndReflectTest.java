package raldezo.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import raldezo.utils.io.FileUtils;

public class ReadAndReflectTest {

	/** Two-byte characters from byte 2047 on straddle the 2048-byte read buffer. */
	@Test
	public void utf8TextLongerThanTheBufferReadsWhole() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 2047; i++)
			text.append('a');
		text.append("ééé");
		byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
		assertEquals(text.toString(), FileUtils.readStreamText(new ByteArrayInputStream(bytes)));
	}

	@Test
	public void invokeMethodPassesItsArguments() throws Exception {
		assertEquals("bc", Reflection.invokeMethod("abc", "substring", 1));
		assertEquals("abc".length(), Reflection.invokeMethod("abc", "length"));
	}
}
