// Stand-in for the host mod's ReturnMoreTechniquesProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

public class ReturnMoreTechniquesProcedure {
    public static String execute(String text) {
        return "";
    }
}
