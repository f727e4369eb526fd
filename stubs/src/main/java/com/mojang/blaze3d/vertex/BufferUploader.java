// Stand-in for Mojang's BufferUploader: only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private BufferUploader() {
    }

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
