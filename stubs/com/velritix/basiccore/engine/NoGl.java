// Stand-in for the GPU: an OpenGL ES 1.0 (GL10) that draws nothing. GameSurface uses it where the
// device has no OpenGL ES (Robolectric on a JVM), so the engine's frame logic still runs frame by
// frame. Every call returns its type's default, except glGetIntegerv, which reports a 2048 maximum
// texture size and 2 texture units, so atlases up to that size can still be made.
package com.velritix.basiccore.engine;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

final class NoGl {

	static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGetIntegerv") && args[1] instanceof int[]) {
						int pname = (Integer) args[0];
						if (pname == GL10.GL_MAX_TEXTURE_SIZE)
							((int[]) args[1])[(Integer) args[2]] = 2048;
						else if (pname == GL10.GL_MAX_TEXTURE_UNITS)
							((int[]) args[1])[(Integer) args[2]] = 2;
					}
					if (method.getReturnType() == int.class)
						return 0;
					return method.getReturnType() == boolean.class ? false : null;
				});
	}
}
