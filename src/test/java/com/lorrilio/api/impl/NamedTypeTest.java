package com.lorrilio.api.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.fenmevex.api.enums.GoldenError;
import com.fenmevex.api.enums.RTDBClass;
import com.fenmevex.api.enums.RtdbType;
import com.fenmevex.api.enums.TagLoadMemoryFlag;
import com.fenmevex.api.exception.NoAuthorityException;
import com.fenmevex.api.model.NamedDataTypeField;
import com.fenmevex.api.model.NamedType;
import com.fenmevex.api.model.NamedTypeNameToFieldsCount;
import com.fenmevex.api.model.NamedTypeNameToFieldsCountBase;
import com.fenmevex.api.model.NamedTypePoint;
import com.fenmevex.api.model.RtdbBasePoint;
import com.fenmevex.api.model.RtdbScanPoint;
import com.fenmevex.api.model.RtdbTable;
import com.fenmevex.until.ModelBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandIn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

class NamedTypeTest {

	static StandIn standIn;
	static GoldenBaseImpl base;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn();
		base = new GoldenBaseImpl(standIn.sa());
	}

	@AfterAll
	static void stop() throws Exception {
		standIn.close();
	}

	/** Fields from name, length pairs. */
	static NamedDataTypeField[] fields(Object... nameLength) {
		// An odd trailing argument is dropped by the integer division; names must be Strings and
		// lengths Integers or the casts fail.
		NamedDataTypeField[] fds = new NamedDataTypeField[nameLength.length / 2];
		for (int i = 0; i < fds.length; i++) {
			fds[i] = new NamedDataTypeField();
			fds[i].setFieldName((String) nameLength[2 * i]);
			fds[i].setLength((Integer) nameLength[2 * i + 1]);
		}
		return fds;
	}

	static NamedTypePoint point(String type, int table, String tag, RTDBClass classof) {
		NamedTypePoint p = new NamedTypePoint();
		p.setNamedTypeName(type);
		p.setBasePoint(new RtdbBasePoint());
		p.getBasePoint().setTable(table);
		p.getBasePoint().setTag(tag);
		p.getBasePoint().setClassof(classof);
		// Only the scan class gets a scan part; every other class gets null.
		p.setScanPoint(classof == RTDBClass.RTDB_SCAN ? new RtdbScanPoint() : null);
		return p;
	}

	static void assertFails(GoldenError error, org.junit.jupiter.api.function.Executable call) {
		// Compares the errmsg text, not the enum name used in the historian tests.
		assertEquals(error.getErrmsg(), assertThrows(Exception.class, call).getMessage());
	}

	@Test
	void namedTypesAreCreatedListedModifiedAndRemoved() throws Exception {
		// The before value keeps this test independent of types made by other tests on the shared
		// server.
		int before = base.getNamedTypesCount();
		assertTrue(base.CreateNamedType("Motor", "电机", fields("speed", 8, "label", 12)));
		assertEquals(before + 1, base.getNamedTypesCount());
		assertTrue(Arrays.asList(base.getAllNamedTypes()).contains("Motor"));
		NamedTypeNameToFieldsCountBase entry = null;
		for (NamedTypeNameToFieldsCountBase e : base.getAllNamedTypesAndFieldsCount()) {
			entry = e.getName().equals("Motor") ? e : entry;
		}
		assertEquals(2, entry.getCount());
		NamedType nt = base.getNamedType("Motor");
		assertEquals("电机", nt.getDesc());
		assertEquals("label", nt.getTypeFields().get(1).getFieldName());
		assertEquals(12, nt.getTypeFields().get(1).getLength());

		// Renames the type and its fields with their descriptions; the field lengths stay, so rate
		// keeps 8.
		assertTrue(base.ModifyNamedType("Motor", "Pump", "泵", new String[] { "rate", "tag" }, new String[] { "转速", "" }));
		assertNull(base.getNamedType("Motor"));
		NamedType pump = base.getNamedType("Pump");
		assertEquals("泵", pump.getDesc());
		assertEquals("rate", pump.getTypeFields().get(0).getFieldName());
		assertEquals(8, pump.getTypeFields().get(0).getLength());

		int id = 0;
		// Ids 1 to 9 are probed; the test expects Pump's id among them.
		for (NamedTypeNameToFieldsCount e : base.GetNamedTypeNamesProperty(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 })) {
			id = e.getName().equals("Pump") ? e.getID() : id;
		}
		assertTrue(id > 0);
		assertTrue(base.RemoveNamedType("Pump"));
		assertEquals(before, base.getNamedTypesCount());
		// A removed type is gone from the live lookup by id but listed among recycled types, still
		// with its two fields.
		assertNull(base.GetNamedTypeNamesProperty(new int[] { id }));
		List<NamedTypeNameToFieldsCount> recycled = base.GetRecycledNamedTypeNamesProperty(new int[] { id });
		assertEquals("Pump", recycled.get(0).getName());
		assertEquals(2, recycled.get(0).getCount());
	}

	@Test
	void badOrTakenNamesAndUnknownTypesAreRefused() throws Exception {
		// A name starting with a digit is refused.
		assertFails(GoldenError.GoE_INVALID_PARAMETER, () -> base.CreateNamedType("9lives", "", fields("ok", 4)));
		// A one-letter field name is refused while "ab" passes below.
		assertFails(GoldenError.GoE_INVALID_PARAMETER, () -> base.CreateNamedType("Cat", "", fields("x", 4)));
		// Field names differing only in case count as duplicates.
		assertFails(GoldenError.GoE_INVALID_PARAMETER, () -> base.CreateNamedType("Cat", "", fields("ab", 4, "AB", 4)));
		// An empty field list returns false instead of throwing.
		assertFalse(base.CreateNamedType("Cat", "", new NamedDataTypeField[0]));
		assertTrue(base.CreateNamedType("Cat", "", fields("ab", 4)));
		assertTrue(base.CreateNamedType("Dog", "", fields("ab", 4)));
		// "cat" collides with "Cat", so type names are compared ignoring case.
		assertFails(GoldenError.GoE_TYPE_EXIST, () -> base.CreateNamedType("cat", "", fields("ab", 4)));
		assertFails(GoldenError.GoE_TYPE_EXIST, () -> base.ModifyNamedType("Dog", "Cat", null, null, null));
		assertThrows(NoAuthorityException.class, () -> new GoldenBaseImpl(standIn.ro()).ModifyNamedType("Dog", "Cow", null, null, null));
		assertFails(GoldenError.GoE_TYPE_NOT_EXIST, () -> base.RemoveNamedType("Bird"));
		assertFails(GoldenError.GoE_TYPE_NOT_EXIST, () -> base.GetNamedTypePointsCount("Bird"));
		int table = base.appendTable(new RtdbTable(0, 0, "pets", "")).getId();
		assertFails(GoldenError.GoE_TYPE_NOT_EXIST, () -> base.insertNamedTypePoint(point("Bird", table, "b", RTDBClass.RTDB_BASE)));
	}

	@Test
	void namedTypePointsAreInsertedAndCounted() throws Exception {
		int table = base.appendTable(new RtdbTable(0, 0, "valves", "")).getId();
		assertTrue(base.CreateNamedType("Valve", "", fields("open", 1)));
		int before = base.GetBaseTypePointsCount(RtdbType.RTDB_NamedTypeT);
		NamedTypePoint p = point("Valve", table, "v1", RTDBClass.RTDB_BASE);
		int id = base.insertNamedTypePoint(p);
		// The id is both returned and written into the base point.
		assertEquals(id, p.getBasePoint().getId());
		base.insertNamedTypePoint(point("Valve", table, "v2", RTDBClass.RTDB_SCAN));
		// The same tag in the same table is refused even with a different class.
		assertFails(GoldenError.GoE_TAG_EXIST, () -> base.insertNamedTypePoint(point("Valve", table, "v2", RTDBClass.RTDB_BASE)));
		assertEquals(2, base.GetNamedTypePointsCount("Valve"));
		assertEquals(before + 2, base.GetBaseTypePointsCount(RtdbType.RTDB_NamedTypeT));
		base.removePointById(id);
		assertEquals(1, base.GetNamedTypePointsCount("Valve"));
	}

	@Test
	void loadMemoryIsSetQueriedAndSizedFromThePoints() throws Exception {
		try (StandIn own = new StandIn()) {
			GoldenBaseImpl b = new GoldenBaseImpl(own.sa());
			int table = b.appendTable(new RtdbTable(0, 0, "mem", "")).getId();
			b.insertBasePoint("p1", RtdbType.RTDB_REAL32, table, false);
			b.CreateNamedType("Flow", "", fields("ab", 4));
			b.insertNamedTypePoint(point("Flow", table, "p2", RTDBClass.RTDB_SCAN));
			// Returns 2 for the two flags set; the query reports LOAD_EMPTY_POINT ahead of them.
			// The size below is 32 + 200 + 256 = 488.
			assertEquals(2, b.SetLoadMemory(new TagLoadMemoryFlag[] { TagLoadMemoryFlag.LOAD_UNIT, TagLoadMemoryFlag.LOAD_SCAN }));
			assertArrayEquals(new TagLoadMemoryFlag[] { TagLoadMemoryFlag.LOAD_EMPTY_POINT, TagLoadMemoryFlag.LOAD_UNIT,
					TagLoadMemoryFlag.LOAD_SCAN }, b.QueryLoadMemory());
			// 16 bytes a point, desc 100 each, source 256 for the scan point only
			assertEquals(2 * 16 + 2 * 100 + 256, b.QueryNeedMemorySize(new TagLoadMemoryFlag[] {
					TagLoadMemoryFlag.LOAD_DESC, TagLoadMemoryFlag.LOAD_SOURCE }));
		}
	}

	/**
	 * Declared as name, count, value, unlike the type's order value, name, count; the offsets
	 * asserted below follow the type's order.
	 */
	public static class Reading {
		private String name;
		private int count;
		private double value;
	}

	@Test
	void modelBuilderWritesValuesInTheNamedTypesLayoutAndReadsThemBack() throws Exception {
		// Lengths 8, 10 and 4 give a 22-byte record with offsets 0, 8 and 18.
		assertTrue(base.CreateNamedType("Reading", "", fields("value", 8, "name", 10, "count", 4)));
		NamedType nt = base.getNamedType("Reading");
		Reading r = new Reading();
		r.name = "泵1";
		r.count = -7;
		r.value = 2.5;
		byte[] bytes = ModelBuilder.toBytes(r, nt);
		ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(22, bytes.length);
		assertEquals(2.5, b.getDouble(0));
		// count sits after value and name: 8 + 10 = 18.
		assertEquals(-7, b.getInt(18));
		// The round trip restores the name from its 10-byte slot and the negative count.
		Reading back = ModelBuilder.fromBytes(Reading.class, nt, bytes);
		assertEquals("泵1", back.name);
		assertEquals(-7, back.count);

		Reading r2 = new Reading();
		r2.name = "second";
		// A list is written record after record, 2 * 22 = 44 bytes; r2's unset fields keep their
		// defaults, and its slice 22 to 44 decodes on its own.
		byte[] two = ModelBuilder.toBytes(Arrays.asList(r, r2), nt);
		assertEquals(44, two.length);
		assertEquals("second", ModelBuilder.fromBytes(Reading.class, nt, Arrays.copyOfRange(two, 22, 44)).name);
	}
}
