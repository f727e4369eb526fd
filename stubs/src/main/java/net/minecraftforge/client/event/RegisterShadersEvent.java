// Stand-in for Forge's RegisterShadersEvent: only the members this mod calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

// A registered shader is already loaded (its constructor read the files), so its callback runs at once.
public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceManager resourceManager;
    private final List<ShaderInstance> shaders = new ArrayList<>();

    public RegisterShadersEvent(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public ResourceManager getResourceProvider() {
        return resourceManager;
    }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        shaders.add(shader);
        onLoaded.accept(shader);
    }

    public List<ShaderInstance> shaders() {
        return shaders;
    }
}
