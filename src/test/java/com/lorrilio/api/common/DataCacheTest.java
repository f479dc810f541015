/*
 * Fills the static DataCache with two tags and looks up three. The lookup writes found tags' data
 * at their own positions, and packs the tags it missed into dest along with their original
 * positions in index.
 */
package com.lorrilio.api.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DataCacheTest {

	@Test
	void cachedTagsHitAndMissesArePackedWithTheirPositions() {
		// The arrays run in parallel by position: tags, ids, types, class, and a short flag read
		// back through ms. The final 2 is how many entries are used.
		DataCache.setCache(new String[] { "t.b", "t.zero" }, new int[] { 42, 0 }, new int[] { 11, 1 },
				new int[] { 1, 0 }, new short[] { 1, 0 }, 2);
		String[] tags = { "t.a", "t.b", "t.zero" };
		int[] ids = new int[3], types = new int[3], classof = new int[3], index = new int[3];
		short[] ms = new short[3];
		String[] dest = new String[3];
		int[] count = new int[2];
		DataCache.getCache(tags, ids, types, classof, ms, dest, count, index);
		// count holds one hit and two misses. "t.zero" is cached with id 0 yet still counts as a
		// miss.
		assertArrayEquals(new int[] { 1, 2 }, count);
		assertEquals(42, ids[1]);
		assertEquals(11, types[1]);
		assertEquals(1, ms[1]);
		assertArrayEquals(new String[] { "t.a", "t.zero", null }, dest);
		assertEquals(0, index[0]);
		// The misses "t.a" and "t.zero" sat at positions 0 and 2 of the request.
		assertEquals(2, index[1]);
	}
}
