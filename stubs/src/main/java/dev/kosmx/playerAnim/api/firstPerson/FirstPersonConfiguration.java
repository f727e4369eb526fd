// Stand-in for playerAnimator's FirstPersonConfiguration: only the members this mod calls.
package dev.kosmx.playerAnim.api.firstPerson;

public class FirstPersonConfiguration {
    private boolean showRightArm;
    private boolean showLeftArm;

    public FirstPersonConfiguration() {
    }

    public FirstPersonConfiguration setShowRightArm(boolean showRightArm) {
        this.showRightArm = showRightArm;
        return this;
    }

    public FirstPersonConfiguration setShowLeftArm(boolean showLeftArm) {
        this.showLeftArm = showLeftArm;
        return this;
    }

    public boolean isShowRightArm() {
        return showRightArm;
    }

    public boolean isShowLeftArm() {
        return showLeftArm;
    }
}
