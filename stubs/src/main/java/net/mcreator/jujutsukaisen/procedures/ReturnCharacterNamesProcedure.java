// Stand-in for the host mod's ReturnCharacterNamesProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

public class ReturnCharacterNamesProcedure {
    public static String execute(double number) {
        return "";
    }
}
