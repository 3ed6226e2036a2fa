package chatroom.cache.model;

/**
 * The mic-switch info of a reply; the same thing as the room's {@link GiftInfo}.
 */
public class MicSwitchInfo extends GiftInfo {
}
