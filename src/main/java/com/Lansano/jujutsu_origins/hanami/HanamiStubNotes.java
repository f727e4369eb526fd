package com.Lansano.jujutsu_origins.hanami;

public final class HanamiStubNotes {

    /**
     * The private constructor stops instantiation. The class declares no members.
     */
    private HanamiStubNotes() {
    } // constructor

} // class HanamiStubNotes
