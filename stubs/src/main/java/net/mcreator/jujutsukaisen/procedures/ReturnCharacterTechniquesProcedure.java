// Stand-in for the host mod's ReturnCharacterTechniquesProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

public class ReturnCharacterTechniquesProcedure {
    public static String execute(double number, String text) {
        return "";
    }
}
