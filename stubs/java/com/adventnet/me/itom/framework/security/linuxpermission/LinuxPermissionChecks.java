// Stand-in for the host server's Linux permission settings: they are in force when
// conf/LinuxPermission.properties exists under server.dir.
package com.adventnet.me.itom.framework.security.linuxpermission;

import java.io.File;

public class LinuxPermissionChecks {

	public static boolean isLinuxPropsFileExists() {
		return new File(System.getProperty("server.dir", "."), "conf" + File.separator + "LinuxPermission.properties").exists();
	}
}
