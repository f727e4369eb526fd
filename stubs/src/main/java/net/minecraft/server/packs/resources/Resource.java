// Stand-in for Minecraft's Resource: one file of a resource pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    @FunctionalInterface
    public interface IoSupplier {
        InputStream get() throws IOException;
    }

    private final IoSupplier streamSupplier;

    public Resource(IoSupplier streamSupplier) {
        this.streamSupplier = streamSupplier;
    }

    // open
    public InputStream m_215507_() throws IOException {
        return streamSupplier.get();
    }
}
