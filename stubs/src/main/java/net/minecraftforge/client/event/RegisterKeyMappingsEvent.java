// Stand-in for Forge's RegisterKeyMappingsEvent: only the members this mod calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

// Keeps the mappings handed in (those the controls screen would list).
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> registered = new ArrayList<>();

    public void register(KeyMapping mapping) {
        registered.add(mapping);
    }

    public List<KeyMapping> registered() {
        return registered;
    }
}
