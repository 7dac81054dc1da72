// Stand-in for the host server's guarded object stream: it resolves only the classes named by
// setClassName (and arrays of them), and refuses every other class.
package com.adventnet.me.itom.framework;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

public class ITOMObjectInputStream extends ObjectInputStream {

	private List<String> allowed = List.of();

	public ITOMObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	public void setClassName(String[] classNames) {
		allowed = Arrays.asList(classNames);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		String name = desc.getName();
		String component = name.replaceFirst("^\\[+L(.*);$", "$1");
		if (!allowed.contains(component)) {
			throw new InvalidClassException(name, "not allowed");
		}
		return super.resolveClass(desc);
	}
}
