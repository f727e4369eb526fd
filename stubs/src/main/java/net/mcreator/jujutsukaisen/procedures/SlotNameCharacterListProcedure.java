// Stand-in for the host mod's SlotNameCharacterListProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

public class SlotNameCharacterListProcedure {
    public static String execute(double slot) {
        return "";
    }
}
