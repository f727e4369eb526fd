// Stand-in for playerAnimator's FirstPersonMode: only the members this mod calls.
package dev.kosmx.playerAnim.api.firstPerson;

public enum FirstPersonMode {
    NONE, VANILLA, THIRD_PERSON_MODEL, DISABLED
}
