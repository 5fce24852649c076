/*
 * Unit tests for the com.melvolin byte helpers: ScpElment frames split into fixed-length parts,
 * ByteElment and Elment buffers, Dat's number, hex and CRC-8 conversions, the Pool queue with its
 * socket input and output, and the text and lookup helpers. Each test builds small arrays by hand
 * and checks exact bytes, so every expected value can be traced from its input.
 */
package com.melvolin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class ByteLibraryTest {

	/** A frame of three parts: a type byte, a 2-byte value and a check byte. */
	private static ScpElment frame() {
		// The part count is set before create() and the lengths after it; lengths 1, 2 and 1 make
		// a 4-byte frame.
		ScpElment frame = new ScpElment();
		frame.setNumParts(3);
		frame.create();
		frame.setValueLength(0, 1);
		frame.setValueLength(1, 2);
		frame.setValueLength(2, 1);
		return frame;
	}

	@Test
	public void framesParseShareRewriteAndChainTheirCrc() {
		ScpElment frame = frame();
		// Only 4 of the 5 bytes are taken, filling the frame. Part 1 holds 0x01, 0x02. Read low
		// byte first, that is 0x0201 = 513; read high byte first, it is 0x0102 = 258.
		assertEquals(4, frame.write(new byte[] { 0x33, 0x01, 0x02, 0x55, 0x66 }, 0, 5));
		assertTrue(frame.isFull());
		assertEquals(513, frame.getPart(1).getValue());
		frame.getPart(1).setHighByteFirst(true);
		assertEquals(258, frame.getPart(1).getValue());
		// The CRC-8 compared here covers all four frame bytes, the check byte included.
		assertEquals(Dat.CRC.getCRC_8(new byte[] { 0x33, 0x01, 0x02, 0x55 }), frame.getDataCRC(0, frame));

		// The extra argument writes into part 1 only; parts 0 and 2 keep 0x33 and 0x55.
		frame.write(new byte[] { 0x0A, 0x0B }, 0, 2, 1);
		assertArrayEquals(new byte[] { 0x33, 0x0A, 0x0B, 0x55 }, frame.toBytes());

		ByteElment packet = new ByteElment(new byte[] { 9, 8, 7, 6 });
		ScpElment view = new ScpElment();
		view.setNumParts(2);
		view.create();
		view.setValueLength(0, 1);
		view.setValueLength(1, 3);
		// share() lays the 1-byte and 3-byte parts over the packet's own array. Writing part 1's
		// first byte therefore changes packet byte 1, while the packet's offset stays 0.
		view.share(packet);
		assertArrayEquals(new byte[] { 8, 7, 6 }, view.getPart(1).toBytes());
		view.getPart(1).set(0, (byte) 5);
		assertEquals(5, packet.get(1));
		assertEquals(0, packet.getOffset());

		ByteElment element = new ByteElment(new byte[] { 1, 2 });
		// setData takes the 2 bytes from index 1 and replaces the old two.
		element.setData(new byte[] { 7, 8, 9 }, 1, 2);
		assertArrayEquals(new byte[] { 8, 9 }, element.toBytes());
		Elment plain = new Elment(new byte[] { 1, 2, 3 });
		// Writing 2 bytes into a 3-byte Elment leaves it 2 bytes long.
		plain.write(new byte[] { 7, 8 }, 0, 2);
		assertArrayEquals(new byte[] { 7, 8 }, plain.toBytes());
	}

	@Test
	public void numbersConvertBothWaysAndTheCrcContinuesAcrossCalls() {
		// toByte keeps the lowest 3 bytes, high first. toNumber reads 2-byte values high first
		// (0x012C = 300, 0x000A = 10) and drops the trailing 0x7F. DatHA reads low byte first.
		assertArrayEquals(new byte[] { 2, 3, 4 }, Dat.toByte(0x01020304, 3));
		assertArrayEquals(new int[] { 300, 10 }, Dat.toNumber(new byte[] { 0x01, 0x2C, 0x00, 0x0A, 0x7F }, 2));
		assertArrayEquals(new int[] { 0x1234, 0x5678 }, Dat.DatHA.toNumber(new byte[] { 0x34, 0x12, 0x78, 0x56 }, 2));
		assertEquals(300, Dat.getInt(new byte[] { 0x01, 0x2C }, 0, 2));
		assertEquals(300, Dat.DatHA.getInt(new byte[] { 0x2C, 0x01 }, 0, 2));
		// twoByte is unsigned: 0xFF, 0xFE gives 0xFFFE = 65534, not -2.
		assertEquals(65534, Dat.twoByte((byte) 0xFF, (byte) 0xFE));
		assertEquals("0FA0", Dat.toHexString(new byte[] { 0x0F, (byte) 0xA0 }, 0, 2));
		// Asking for 2 bytes from a 1-byte array gives -1 instead of an exception.
		assertEquals(-1, Dat.getInt(new byte[] { 1 }, 0, 2));

		byte[] whole = { 0x35, 0x0C, 0x02, 0x0E, 0x01 };
		// A CRC started on the first two bytes and continued over the other three equals the CRC
		// of all five, so a message can be checked in pieces.
		int first = Dat.CRC.getCRC_8(new byte[] { 0x35, 0x0C });
		assertEquals(Dat.CRC.getCRC_8(whole), Dat.CRC.getCRC_8(first, new byte[] { 0x02, 0x0E, 0x01 }));
		assertTrue(Dat.CRC.verify(whole, Dat.CRC.getCRC_8(whole)));
		assertFalse(Dat.CRC.verify(whole, Dat.CRC.getCRC_8(whole) ^ 1));
	}

	@Test
	public void regionsOutsideTheArrayAreRefused() {
		try {
			// Offset 1 plus length 2 runs past the 2-byte array.
			Dat.toHexString(new byte[2], 1, 2);
			fail();
		} catch (IndexOutOfBoundsException e) {
			// the bounds check
		}
		try {
			new ByteElment(new byte[] { 1, 2 }).read(new byte[2], -1, 1);
			fail();
		} catch (IndexOutOfBoundsException e) {
			// the bounds check
		}
	}

	@Test
	public void queuedElementsAreWrittenInOrderWithinTheCapacity() throws Exception {
		Pool<Counter> pool = new Pool<Counter>();
		assertTrue(pool.isFull());
		pool.add(new ByteElment(new byte[] { 1, 2 }));
		// The clone is separate: adding to it leaves the pool at one element.
		Pool<Counter> copy = pool.clone();
		copy.add(new ByteElment(new byte[] { 9 }));
		assertEquals(1, pool.size());
		pool.add(new ByteElment(new byte[] { 3 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, pool.toBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writing drains the pool to the stream in queue order and leaves it empty.
		new BufferSocketOutput(pool, out).write();
		assertArrayEquals(new byte[] { 1, 2, 3 }, out.toByteArray());
		assertTrue(pool.isEmpty());
		// The capacity counts bytes: the pool is empty, yet a 3-byte element does not fit in 2.
		pool.setCapacity(2);
		try {
			pool.add(new ByteElment(new byte[] { 1, 2, 3 }));
			fail();
		} catch (IllegalStateException e) {
			// no space
		}

		BufferSocketInput input = new BufferSocketInput();
		input.addTask(new ByteElment(new byte[] { 4, 5, 6 }));
		byte[] buffer = new byte[2];
		// Reads hand out the queued bytes across calls: 2, then the remaining 1, after which
		// nothing is left.
		assertEquals(2, input.read(buffer));
		assertArrayEquals(new byte[] { 4, 5 }, buffer);
		assertEquals(1, input.read(buffer));
		assertEquals(6, buffer[0]);
		assertEquals(0, input.getLength());
	}

	@Test
	public void textAddressesAndNamesAreLookedUp() {
		assertEquals("A\tB\\q", UnicodeDecoder.decode("\\u0041\\tB\\q"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped to capture what main prints and is restored in finally, even if
		// main throws.
		System.setOut(new PrintStream(printed));
		try {
			UnicodeDecoder.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("\u5317\u4EAC\u5E02", printed.toString().trim());

		// isOf accepts the first address and rejects the second; lookup gives a UUID's name, or
		// the given default when the UUID is unknown.
		assertTrue(CreativeConstant.isOf("94:21:97:00:00:01"));
		assertFalse(CreativeConstant.isOf("00:11:22:33:44:55"));
		assertEquals("Electric Smoking Service", Constants.lookup(Constants.E_SMOKING_SERVICE, "?"));
		assertEquals("?", Constants.lookup("00000000-0000-0000-0000-000000000000", "?"));
	}
}
