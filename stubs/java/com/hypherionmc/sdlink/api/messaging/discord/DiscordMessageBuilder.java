// Stand-in for Simple Discord Link's DiscordMessageBuilder: gathers a message's text and author.
package com.hypherionmc.sdlink.api.messaging.discord;

import com.hypherionmc.sdlink.api.accounts.DiscordAuthor;
import com.hypherionmc.sdlink.api.messaging.MessageType;

public class DiscordMessageBuilder {
    private String message = "";
    private DiscordAuthor author;

    /**
     * Only chat messages exist here, so the type changes nothing and the text is kept as given.
     */
    public DiscordMessageBuilder(MessageType type) {
    }

    public DiscordMessageBuilder message(String message) {
        this.message = message;
        return this;
    }

    public DiscordMessageBuilder author(DiscordAuthor author) {
        this.author = author;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public DiscordAuthor getAuthor() {
        return author;
    }
}
