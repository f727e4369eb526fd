/*
 * Stores the NPC domain list entries on the client in a public mutable field, empty until
 * assigned.
 */
package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.network.NpcDomainListResponseMessage;

import java.util.Collections;
import java.util.List;

public final class ClientDomainNpcData {

    public static List<NpcDomainListResponseMessage.Entry> entries = Collections.emptyList();

    private ClientDomainNpcData() {}
}
