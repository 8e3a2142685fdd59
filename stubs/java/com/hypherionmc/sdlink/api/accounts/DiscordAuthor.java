// Stand-in for Simple Discord Link's DiscordAuthor: the name and avatar a relayed message shows.
package com.hypherionmc.sdlink.api.accounts;

public class DiscordAuthor {
    /**
     * Avatar URL template; {uuid} and {username} are filled in by setPlayerAvatar.
     */
    public static String avatarTemplate = "https://mc-heads.net/avatar/{uuid}";

    private final String displayName;
    private String username;
    private String avatar = "";

    private DiscordAuthor(String displayName, String username) {
        this.displayName = displayName;
        this.username = username;
    }

    /**
     * The uuid only matters to the avatar, which setPlayerAvatar sets.
     */
    public static DiscordAuthor of(String displayName, String uuid, String username) {
        return new DiscordAuthor(displayName, username);
    }

    public DiscordAuthor setPlayerName(String playerName) {
        this.username = playerName;
        return this;
    }

    public DiscordAuthor setPlayerAvatar(String username, String uuid) {
        this.avatar = avatarTemplate.replace("{uuid}", uuid).replace("{username}", username);
        return this;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }
}
