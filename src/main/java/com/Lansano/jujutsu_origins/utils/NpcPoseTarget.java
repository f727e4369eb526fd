package com.Lansano.jujutsu_origins.utils;

/**
 * Implemented by mobs that can receive an animation trigger from skill code.
 */
public interface NpcPoseTarget {

    /** Set the animation trigger for this entity. */
    void setAnimation(String animation);
}
