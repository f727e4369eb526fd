/*
 * Sets up the mod's one Forge SimpleChannel and gives each message class a numeric id, an encoder,
 * a decoder, a handler and the one direction it may travel. Ids come from a shared static counter
 * that goes up by one per registration, so the order of the registerMessage calls is part of the
 * wire format. Client and server must run this same code in the same order, or one id would decode
 * as different classes on each end. init registers the main list, then calls initClient to append
 * more client-bound messages. Other classes, such as BlueV2ModeToggleMessage, send through CHANNEL
 * once this has run.
 */
package com.Lansano.jujutsu_origins.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class AddonNetworkHandler {
	/**
	 * Both sides compare this string when they connect. Both acceptance predicates below are plain
	 * equality, so only a peer reporting exactly this string is accepted. Change it whenever the
	 * registration order or any message's byte layout changes; otherwise old and new builds could
	 * connect and quietly disagree on ids.
	 */
	private static final String PROTOCOL_VERSION = "2";
	/**
	 * The channel is named jujutsu_origins:main. The supplier reports the local version, and the
	 * two predicates decide which remote versions the client side and the server side accept.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
			new ResourceLocation("jujutsu_origins", "main"), 
			() -> PROTOCOL_VERSION, 
			PROTOCOL_VERSION::equals, 
			PROTOCOL_VERSION::equals);

	/**
	 * Next id to hand out. It starts at 0 and only the id++ in each registration moves it, so the
	 * first message gets 0, the second 1, and so on. It is never reset, so init must run once per
	 * game instance; a second call would register every class again under new ids.
	 */
	private static int id = 0;

	/**
	 * Must run during setup on both sides, before any message is sent or received. The handlers
	 * named here are called on the network thread; the ones shown move their work to the main
	 * thread with enqueueWork and then mark the packet handled.
	 */
	public static void init() {
		// Registered first, so SummonSelectMessage gets id 0. Moving, adding or removing any call
		// above another shifts the ids of everything after it.
		CHANNEL.registerMessage(id++, SummonSelectMessage.class, SummonSelectMessage::encode, SummonSelectMessage::decode,
				SummonSelectMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		CHANNEL.registerMessage(id++, SummonStateRequestMessage.class, SummonStateRequestMessage::encode,
				SummonStateRequestMessage::decode, SummonStateRequestMessage::handler,
				Optional.of(NetworkDirection.PLAY_TO_SERVER));
		CHANNEL.registerMessage(id++, SummonStateMessage.class, SummonStateMessage::encode, SummonStateMessage::decode,
				SummonStateMessage::handler, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		CHANNEL.registerMessage(id++, SureHitToggleMessage.class, SureHitToggleMessage::encode,
				SureHitToggleMessage::decode, SureHitToggleMessage::handler,
				Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		CHANNEL.registerMessage(id++, DomainRadiusMessage.class, DomainRadiusMessage::encode,
				DomainRadiusMessage::decode, DomainRadiusMessage::handler,
				Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		CHANNEL.registerMessage(id++, NpcDomainRadiusMessage.class, NpcDomainRadiusMessage::encode,
				NpcDomainRadiusMessage::decode, NpcDomainRadiusMessage::handler, 
				Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		CHANNEL.registerMessage(id++, CounterSettingsMessage.class, CounterSettingsMessage::encode,
				CounterSettingsMessage::decode, CounterSettingsMessage::handler,
				Optional.of(NetworkDirection.PLAY_TO_SERVER));

		CHANNEL.registerMessage(id++, HanamiSkillSelectMessage.class, HanamiSkillSelectMessage::encode, HanamiSkillSelectMessage::decode, HanamiSkillSelectMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		CHANNEL.registerMessage(id++, HanamiCooldownRequestMessage.class, HanamiCooldownRequestMessage::encode, HanamiCooldownRequestMessage::decode, HanamiCooldownRequestMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		// AirDashPacket has no fields, so its id alone carries the request. Counting from 0, it is
		// the tenth registration and gets id 9.
		CHANNEL.registerMessage(id++, AirDashPacket.class, AirDashPacket::encode, AirDashPacket::decode, AirDashPacket::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		CHANNEL.registerMessage(id++, ClashSettingsMessage.class, ClashSettingsMessage::encode, ClashSettingsMessage::decode, ClashSettingsMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		CHANNEL.registerMessage(id++, NpcDomainListRequestMessage.class, NpcDomainListRequestMessage::encode, NpcDomainListRequestMessage::decode, NpcDomainListRequestMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		CHANNEL.registerMessage(id++, ForceNpcDomainMessage.class, ForceNpcDomainMessage::encode, ForceNpcDomainMessage::decode, ForceNpcDomainMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		CHANNEL.registerMessage(id++, DomainSettingsSyncMessage.class, DomainSettingsSyncMessage::encode, DomainSettingsSyncMessage::decode, DomainSettingsSyncMessage::handler, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		
		CHANNEL.registerMessage(id++, HanamiCooldownSyncMessage.class, HanamiCooldownSyncMessage::encode, HanamiCooldownSyncMessage::decode, HanamiCooldownSyncMessage::handler, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		
		// Unlike the encode/decode pairs, this one uses a method named buffer as its encoder and a
		// constructor that takes the buffer as its decoder.
		CHANNEL.registerMessage(id++, OriginsQuestButtonMessage.class, OriginsQuestButtonMessage::buffer, OriginsQuestButtonMessage::new, OriginsQuestButtonMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		CHANNEL.registerMessage(id++, YujiBloodSelectMessage.class, YujiBloodSelectMessage::encode, YujiBloodSelectMessage::decode, YujiBloodSelectMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		CHANNEL.registerMessage(id++, YujiBloodStageRequestMessage.class, YujiBloodStageRequestMessage::encode, YujiBloodStageRequestMessage::decode, YujiBloodStageRequestMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		CHANNEL.registerMessage(id++, YujiBloodStageSyncMessage.class, YujiBloodStageSyncMessage::encode, YujiBloodStageSyncMessage::decode, YujiBloodStageSyncMessage::handler, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		
		CHANNEL.registerMessage(id++, SukunaEncounterPingMessage.class, SukunaEncounterPingMessage::encode, SukunaEncounterPingMessage::decode, SukunaEncounterPingMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		CHANNEL.registerMessage(id++, SukunaChoiceMessage.class, SukunaChoiceMessage::encode, SukunaChoiceMessage::decode, SukunaChoiceMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		// A server-bound toggle followed by its client-bound reply. The handler of the toggle
		// sends BlueV2ModeSyncMessage back to the sender.
		CHANNEL.registerMessage(
			    id++,
			    BlueV2ModeToggleMessage.class,
			    BlueV2ModeToggleMessage::encode,
			    BlueV2ModeToggleMessage::decode,
			    BlueV2ModeToggleMessage::handler,
			    Optional.of(NetworkDirection.PLAY_TO_SERVER)
			);
		
		CHANNEL.registerMessage(
			    id++,
			    BlueV2ModeSyncMessage.class,
			    BlueV2ModeSyncMessage::encode,
			    BlueV2ModeSyncMessage::decode,
			    BlueV2ModeSyncMessage::handler,
			    Optional.of(NetworkDirection.PLAY_TO_CLIENT)
			);
		
		CHANNEL.registerMessage(
			    id++,
			    BlueShatterPacket.class,
			    BlueShatterPacket::encode,
			    BlueShatterPacket::decode,
			    BlueShatterPacket::handler,
			    Optional.of(NetworkDirection.PLAY_TO_CLIENT)
			);
		
	
		CHANNEL.registerMessage(
				id++,
				TeleportRedPosePacket.class,
				TeleportRedPosePacket::encode,
				TeleportRedPosePacket::decode,
				TeleportRedPosePacket::handler,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT)
				);

		CHANNEL.registerMessage(id++, TechniqueWheelSelectMessage.class, TechniqueWheelSelectMessage::encode, TechniqueWheelSelectMessage::decode, TechniqueWheelSelectMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		
		CHANNEL.registerMessage(id++, RctOutputSyncMessage.class, RctOutputSyncMessage::encode, RctOutputSyncMessage::decode, RctOutputSyncMessage::handler, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		
		CHANNEL.registerMessage(id++, DaburaAnimPacket.class, DaburaAnimPacket::encode, DaburaAnimPacket::decode, DaburaAnimPacket::handler, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		
		CHANNEL.registerMessage(id++, ModuloFxPacket.class, ModuloFxPacket::encode, ModuloFxPacket::decode, ModuloFxPacket::handler, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		
		CHANNEL.registerMessage(id++, CursedAuraSettingsMessage.class, CursedAuraSettingsMessage::encode, CursedAuraSettingsMessage::decode, CursedAuraSettingsMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		CHANNEL.registerMessage(id++, CursedAuraSyncMessage.class, CursedAuraSyncMessage::encode, CursedAuraSyncMessage::decode, CursedAuraSyncMessage::handler, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		CHANNEL.registerMessage(id++, BloodlustSteerMessage.class, BloodlustSteerMessage::encode, BloodlustSteerMessage::decode, BloodlustSteerMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		// Last entry of the main list. It gets id 32, so initClient starts numbering at 33.
		CHANNEL.registerMessage(id++, AbilityToggleMessage.class, AbilityToggleMessage::encode, AbilityToggleMessage::decode, AbilityToggleMessage::handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));

		DistExecutor.unsafeRunWhenOn(Dist.DEDICATED_SERVER, () -> () -> {
		});
		// The server-to-client messages are registered on both sides with the same ids, so a
		// dedicated server can send them; their handlers only run on a client.
		initClient();
	}

	/**
	 * Carries on from the counter where init stopped, so WoodSurfAnimPacket gets 33 and
	 * SixEyesVisionSyncMessage 41, for 42 messages in all. Every entry here is client-bound.
	 * Adding new messages at the end keeps every earlier id unchanged.
	 */
	private static void initClient() {
		CHANNEL.registerMessage(id++, WoodSurfAnimPacket.class, WoodSurfAnimPacket::encode, WoodSurfAnimPacket::decode, WoodSurfAnimPacket::handler, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		
		CHANNEL.registerMessage(id++, CounterAnimPacket.class, CounterAnimPacket::encode, CounterAnimPacket::decode, CounterAnimPacket::handler, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		
		CHANNEL.registerMessage(id++, HanamiWallAnimPacket.class, HanamiWallAnimPacket::encode, HanamiWallAnimPacket::decode, HanamiWallAnimPacket::handler, 
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		
		CHANNEL.registerMessage(id++, ClashAnimPacket.class, ClashAnimPacket::encode, ClashAnimPacket::decode, ClashAnimPacket::handler, 
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		
		CHANNEL.registerMessage(id++, ClashLockPacket.class, ClashLockPacket::encode, ClashLockPacket::decode, ClashLockPacket::handler, 
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		
		CHANNEL.registerMessage(id++, NpcDomainListResponseMessage.class, NpcDomainListResponseMessage::encode, NpcDomainListResponseMessage::decode, NpcDomainListResponseMessage::handler,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		
		CHANNEL.registerMessage(id++, SukunaOpenGuiMessage.class, SukunaOpenGuiMessage::encode, SukunaOpenGuiMessage::decode, SukunaOpenGuiMessage::handler,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		CHANNEL.registerMessage(id++, DismantleCameraMessage.class, DismantleCameraMessage::encode, DismantleCameraMessage::decode, DismantleCameraMessage::handler,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		CHANNEL.registerMessage(id++, SixEyesVisionSyncMessage.class, SixEyesVisionSyncMessage::encode, SixEyesVisionSyncMessage::decode, SixEyesVisionSyncMessage::handler,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
	}
}
