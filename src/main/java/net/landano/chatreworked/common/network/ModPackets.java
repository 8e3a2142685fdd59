/*
 * Declares every chat packet kind as a static constant, nine client-to-server and twelve
 * server-to-client. Each defineC2S or defineS2C call runs during class initialization, top to
 * bottom, and only records the type in ModNetworking's maps. Registration with Balm takes a
 * separate registerC2S or registerS2C call. All ids share the chatreworked namespace, and each
 * path ends in c2s or s2c to match the method that defines it. A repeated class or id throws while
 * the class initializes, so the class fails to load. Each packet class supplies a static encode
 * taking the packet and a buffer, and a static decode returning a packet from a buffer.
 */
package net.landano.chatreworked.common.network;

import net.landano.chatreworked.common.network.packets.DeleteMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.DeletedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.EditMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.EditedMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageChunkS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageFinishS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageRequestC2SPacket;
import net.landano.chatreworked.common.network.packets.FullImageStartS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageManifestS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.ImagePreviewS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadChunkC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadErrorS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadStartC2SPacket;
import net.landano.chatreworked.common.network.packets.NewPlayerMessageUpdateS2CPacket;
import net.landano.chatreworked.common.network.packets.OpenImagesS2CPacket;
import net.landano.chatreworked.common.network.packets.PlayerMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.QuittingDeletedMessageImagesS2CPacket;
import net.landano.chatreworked.common.network.packets.UpdateClientChatConfigS2C;
import net.minecraft.class_2960;

/**
 * Other code passes these constants to registerC2S, registerS2C and setS2CHandler. Sending needs
 * no constant, because ModNetworking finds the type from the packet's class. That lookup still
 * fails unless this class has been initialized first.
 */
public final class ModPackets {
    /* C2S */
    public static final PacketType<PlayerMessageC2SPacket> PLAYER_MESSAGE_SEND_C2S = ModNetworking.defineC2S(
            class_2960.method_60655("chatreworked", "player_message_send_c2s"),
            PlayerMessageC2SPacket.class,
            PlayerMessageC2SPacket::encode,
            PlayerMessageC2SPacket::decode
    );

    /* S2C */
    public static final PacketType<NewPlayerMessageUpdateS2CPacket> NEW_PLAYER_MESSAGE_UPDATE_S2C = ModNetworking.defineS2C(
            class_2960.method_60655("chatreworked", "new_player_message_update_s2c"),
            NewPlayerMessageUpdateS2CPacket.class,
            NewPlayerMessageUpdateS2CPacket::encode,
            NewPlayerMessageUpdateS2CPacket::decode
    );

    /* C2S */
    public static final PacketType<DeleteMessageC2SPacket> DELETE_MESSAGE_C2S = ModNetworking.defineC2S(
            class_2960.method_60655("chatreworked", "delete_message_c2s"),
            DeleteMessageC2SPacket.class,
            DeleteMessageC2SPacket::encode,
            DeleteMessageC2SPacket::decode
    );

    /* S2C */
    public static final PacketType<DeletedMessageUpdateS2CPacket> DELETED_MESSAGE_UPDATE_S2C = ModNetworking.defineS2C(
            class_2960.method_60655("chatreworked", "deleted_message_update_s2c"),
            DeletedMessageUpdateS2CPacket.class,
            DeletedMessageUpdateS2CPacket::encode,
            DeletedMessageUpdateS2CPacket::decode
    );

    /* C2S */
    public static final PacketType<EditMessageC2SPacket> EDIT_MESSAGE_C2S = ModNetworking.defineC2S(
            class_2960.method_60655("chatreworked", "edit_message_c2s"),
            EditMessageC2SPacket.class,
            EditMessageC2SPacket::encode,
            EditMessageC2SPacket::decode
    );

    /* S2C */
    public static final PacketType<EditedMessageUpdateS2CPacket> EDITED_MESSAGE_UPDATE_S2C = ModNetworking.defineS2C(
            class_2960.method_60655("chatreworked", "edited_message_update_s2c"),
            EditedMessageUpdateS2CPacket.class,
            EditedMessageUpdateS2CPacket::encode,
            EditedMessageUpdateS2CPacket::decode
    );

    /* C2S */
    public static final PacketType<ImageMessageStartC2SPacket> IMAGE_MESSAGE_START_C2S = ModNetworking.defineC2S(
            class_2960.method_60655("chatreworked", "image_message_start_c2s"),
            ImageMessageStartC2SPacket.class,
            ImageMessageStartC2SPacket::encode,
            ImageMessageStartC2SPacket::decode
    );

    /* C2S */
    public static final PacketType<ImageUploadStartC2SPacket> IMAGE_UPLOAD_START_C2S = ModNetworking.defineC2S(
            class_2960.method_60655("chatreworked", "image_upload_start_c2s"),
            ImageUploadStartC2SPacket.class,
            ImageUploadStartC2SPacket::encode,
            ImageUploadStartC2SPacket::decode
    );

    /* C2S */
    public static final PacketType<ImageUploadChunkC2SPacket> IMAGE_UPLOAD_CHUNK_C2S = ModNetworking.defineC2S(
            class_2960.method_60655("chatreworked", "image_upload_chunk_c2s"),
            ImageUploadChunkC2SPacket.class,
            ImageUploadChunkC2SPacket::encode,
            ImageUploadChunkC2SPacket::decode
    );

    /* C2S */
    public static final PacketType<ImageUploadFinishC2SPacket> IMAGE_UPLOAD_FINISH_C2S = ModNetworking.defineC2S(
            class_2960.method_60655("chatreworked", "image_upload_finish_c2s"),
            ImageUploadFinishC2SPacket.class,
            ImageUploadFinishC2SPacket::encode,
            ImageUploadFinishC2SPacket::decode
    );

    /* C2S */
    public static final PacketType<ImageMessageFinishC2SPacket> IMAGE_MESSAGE_FINISH_C2S = ModNetworking.defineC2S(
            class_2960.method_60655("chatreworked", "image_message_finish_c2s"),
            ImageMessageFinishC2SPacket.class,
            ImageMessageFinishC2SPacket::encode,
            ImageMessageFinishC2SPacket::decode
    );

    /* C2S */
    public static final PacketType<FullImageRequestC2SPacket> FULL_IMAGE_REQUEST_C2S = ModNetworking.defineC2S(
            class_2960.method_60655("chatreworked", "full_image_request_c2s"),
            FullImageRequestC2SPacket.class,
            FullImageRequestC2SPacket::encode,
            FullImageRequestC2SPacket::decode
    );

    /* S2C */
    public static final PacketType<ImageUploadErrorS2CPacket> IMAGE_UPLOAD_ERROR_S2C = ModNetworking.defineS2C(
            class_2960.method_60655("chatreworked", "image_upload_error_s2c"),
            ImageUploadErrorS2CPacket.class,
            ImageUploadErrorS2CPacket::encode,
            ImageUploadErrorS2CPacket::decode
    );

    /* S2C */
    public static final PacketType<ImagePreviewS2CPacket> IMAGE_PREVIEW_S2C = ModNetworking.defineS2C(
            class_2960.method_60655("chatreworked", "image_preview_s2c"),
            ImagePreviewS2CPacket.class,
            ImagePreviewS2CPacket::encode,
            ImagePreviewS2CPacket::decode
    );

    /* S2C */
    public static final PacketType<FullImageStartS2CPacket> FULL_IMAGE_START_S2C = ModNetworking.defineS2C(
            class_2960.method_60655("chatreworked", "full_image_start_s2c"),
            FullImageStartS2CPacket.class,
            FullImageStartS2CPacket::encode,
            FullImageStartS2CPacket::decode
    );

    /* S2C */
    public static final PacketType<FullImageChunkS2CPacket> FULL_IMAGE_CHUNK_S2C = ModNetworking.defineS2C(
            class_2960.method_60655("chatreworked", "full_image_chunk_s2c"),
            FullImageChunkS2CPacket.class,
            FullImageChunkS2CPacket::encode,
            FullImageChunkS2CPacket::decode
    );

    /* S2C */
    public static final PacketType<FullImageFinishS2CPacket> FULL_IMAGE_FINISH_S2C = ModNetworking.defineS2C(
            class_2960.method_60655("chatreworked", "full_image_finish_s2c"),
            FullImageFinishS2CPacket.class,
            FullImageFinishS2CPacket::encode,
            FullImageFinishS2CPacket::decode
    );

    /* S2C */
    public static final PacketType<OpenImagesS2CPacket> OPEN_IMAGES_S2C = ModNetworking.defineS2C(
            class_2960.method_60655("chatreworked", "open_images_s2c"),
            OpenImagesS2CPacket.class,
            OpenImagesS2CPacket::encode,
            OpenImagesS2CPacket::decode
    );

    /* S2C */
    public static final PacketType<ImageManifestS2CPacket> IMAGE_MANIFEST_S2C = ModNetworking.defineS2C(
            class_2960.method_60655("chatreworked", "image_manifest_s2c"),
            ImageManifestS2CPacket.class,
            ImageManifestS2CPacket::encode,
            ImageManifestS2CPacket::decode
    );

    /* S2C */
    public static final PacketType<UpdateClientChatConfigS2C> UPDATE_CLIENT_CHAT_CONFIG_S2C = ModNetworking.defineS2C(
            class_2960.method_60655("chatreworked", "update_client_chat_config_s2c"),
            UpdateClientChatConfigS2C.class,
            UpdateClientChatConfigS2C::encode,
            UpdateClientChatConfigS2C::decode
    );

    /* S2C */
    public static final PacketType<QuittingDeletedMessageImagesS2CPacket> QUITTING_DELETED_MESSAGE_IMAGES_S2C = ModNetworking.defineS2C(
            class_2960.method_60655("chatreworked", "quitting_deleted_message_images_s2c"),
            QuittingDeletedMessageImagesS2CPacket.class,
            QuittingDeletedMessageImagesS2CPacket::encode,
            QuittingDeletedMessageImagesS2CPacket::decode
    );

    /**
     * Calling any static method forces class initialization, which runs every definition above.
     * Calling this before registering or sending guarantees the types exist, and later calls do
     * nothing because a class initializes only once.
     */
    public static void init() {
    }
}
