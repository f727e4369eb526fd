package com.Lansano.jujutsu_origins.events;

/**
 * This class declares no members and carries no event-bus annotation.
 */
public class YutaJumpEventHandler {

} // class YutaJumpEventHandler
