/*
 * Checks each class in ADDOMAIN's compiled package directory against the database named by the
 * db.url system property. Each class's TABLE must have columns in the PUBLIC schema, and each
 * static X_IDX constant must equal the ordinal position of the column named by constant X. The
 * class files are listed from the directory, so the classes must be loaded from a file system
 * directory rather than a jar.
 */
package com.adventnet.oputils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Each table-constants class names a table of the shipped schema, and each _IDX constant is the
 * position there of the column its name constant names.
 */
class TableConstantsTest {

	@Test
	void constantsMatchShippedSchema() throws Exception {
		// new File(URI) accepts only file: URIs, so this fails if ADDOMAIN.class is inside a jar.
		File dir = new File(ADDOMAIN.class.getResource("ADDOMAIN.class").toURI()).getParentFile();
		String[] classFiles = dir.list((d, name) -> name.endsWith(".class"));
		assertTrue(classFiles.length > 0);
		// Connects as user sa with an empty password; the connection is closed after all classes
		// are checked.
		try (Connection con = DriverManager.getConnection(System.getProperty("db.url"), "sa", "")) {
			for (String classFile : classFiles) {
				Class<?> constants = Class.forName("com.adventnet.oputils." + classFile.replace(".class", ""));
				// A class with no public TABLE field throws NoSuchFieldException and fails the
				// test.
				String table = (String) constants.getField("TABLE").get(null);
				DataAccess.get(table, null);
				Map<String, Integer> positions = new HashMap<>();
				// The table name is upper-cased for the metadata lookup, and column names are
				// compared upper-cased below.
				try (ResultSet rs = con.getMetaData().getColumns(null, "PUBLIC", table.toUpperCase(), null)) {
					while (rs.next()) {
						positions.put(rs.getString("COLUMN_NAME"), rs.getInt("ORDINAL_POSITION"));
					}
				}
				assertTrue(!positions.isEmpty(), table + " is not in the schema");
				for (Field field : constants.getFields()) {
					if (Modifier.isStatic(field.getModifiers()) && field.getName().endsWith("_IDX")) {
						// Removing _IDX gives the name constant, so NAME_IDX is checked against
						// the column named by the value of NAME; JDBC ORDINAL_POSITION counts from
						// 1.
						String column = (String) constants.getField(field.getName().replace("_IDX", "")).get(null);
						assertEquals(field.getInt(null), positions.get(column.toUpperCase()), table + "." + column);
					}
				}
			}
		}
	}
}
