// Stand-in for an outside, obfuscated class (the reader's auxiliary decoder handle,
// AnimationArchive.auxiliaryHandle). The app never assigns one; only close() is called.
package com.b;

public class a_2 {
	public void close() {
	}
}
