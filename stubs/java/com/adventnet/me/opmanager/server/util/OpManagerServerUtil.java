// Stand-in for the host server's utility class: systemSettingsProps, the host's system settings,
// each read from the host table SystemSettings (PROPNAME, PROPVAL) when asked for.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.Properties;

public class OpManagerServerUtil {

	public static Properties systemSettingsProps = new Properties() {
		@Override
		public synchronized Object get(Object key) {
			try {
				Row row = DataAccess.get("SystemSettings", new Criteria(new Column("SystemSettings", "PROPNAME"), key, 0))
						.getFirstRow("SystemSettings");
				return row == null ? null : row.get("PROPVAL");
			} catch (DataAccessException ex) {
				throw new IllegalStateException(ex);
			}
		}

		@Override
		public String getProperty(String key) {
			return (String) get(key);
		}
	};
}
