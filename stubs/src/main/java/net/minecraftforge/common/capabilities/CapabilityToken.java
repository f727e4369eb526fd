// Stand-in for Forge's CapabilityToken: names a capability by its type argument (new CapabilityToken<X>(){}).
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    protected final String getType() {
        Type t = getClass().getGenericSuperclass();
        if (t instanceof ParameterizedType pt) {
            Type arg = pt.getActualTypeArguments()[0];
            return arg instanceof Class<?> c ? c.getName() : arg.getTypeName();
        }
        throw new IllegalStateException("CapabilityToken must be created as an anonymous subclass");
    }
}
