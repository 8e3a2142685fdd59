/*
 * Relays a player's chat message and its images to Discord through Simple Discord Link's
 * configured chat destination, then keeps track of what was posted so later edits, deletions and
 * attachment removal can reach the same Discord messages. sendChatMessage filters the text, picks
 * a bot channel or webhook target, splits the images into size-limited batches and posts them one
 * after another. The future of the resulting message references is stored in a shared map keyed by
 * the chat message id. editChatMessage, deleteChatMessage and removeAttachments look that future
 * up and act once the send has finished, using Gson JSON bodies over the JDK HttpClient.
 */
package net.landano.chatreworked.server.compat.sdlink;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypherionmc.sdlink.api.accounts.DiscordAuthor;
import com.hypherionmc.sdlink.api.messaging.MessageDestination;
import com.hypherionmc.sdlink.api.messaging.MessageType;
import com.hypherionmc.sdlink.api.messaging.discord.DiscordMessageBuilder;
import com.hypherionmc.sdlink.core.config.SDLinkConfig;
import com.hypherionmc.sdlink.core.config.impl.ChannelWebhookConfig;
import com.hypherionmc.sdlink.core.config.impl.MessageChannelConfig;
import com.hypherionmc.sdlink.core.discord.BotController;
import com.hypherionmc.sdlink.util.EncryptionUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.server.chat.image.ServerChatImage;
import net.minecraft.class_3222;

public final class SimpleDiscordLinkCompat {
    /**
     * Per-image cap in bytes (10 MiB); selectImages drops larger images and counts them for the
     * discard note.
     */
    private static final long maxFileBytes = 10 * 1024 * 1024;
    /**
     * Total bytes allowed in one multipart upload; makeBatches starts a new message when adding an
     * image would pass this.
     */
    private static final long maxBatchBytes = 23 * 1024 * 1024;
    /**
     * Most images one Discord message may carry; makeBatches splits at this count.
     */
    private static final int maxFilesPerBatch = 10;
    /**
     * Shared client for every request; only the connect timeout is set here, while each request
     * sets its own overall timeout (30 s multipart, 15 s JSON).
     */
    private static final HttpClient httpClient =
            HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Maps a chat message id to the future list of Discord messages it produced, in send order, so
     * index 0 always holds the text. Entries go on failure, delete, forget or clear, and
     * removeAttachments swaps them for a one-element list.
     */
    private static final Map<UUID, CompletableFuture<List<DiscordMessageReference>>> messages =
            new ConcurrentHashMap<>();

    private SimpleDiscordLinkCompat() { }

    /**
     * Returns early without tracking anything when the bot is missing or not ready, when player
     * messages are disabled, or when nothing would be posted. Otherwise the Discord calls run
     * asynchronously and this method returns at once.
     */
    public static void sendChatMessage(UUID messageId, class_3222 player, String content,
                                       List<ServerChatImage> images) {
        if (BotController.INSTANCE == null
                || !BotController.INSTANCE.isBotReady()
                || SDLinkConfig.INSTANCE == null
                || !SDLinkConfig.INSTANCE.chatConfig.playerMessages)
            return;

        String username = player.method_7334().getName();
        String uuid = player.method_5845();
        // The builder below may rewrite both the text and the author, so the filtered values are
        // read back from it before use.
        DiscordAuthor author = DiscordAuthor.of(player.method_5476().getString(), uuid, username)
                .setPlayerName(username)
                .setPlayerAvatar(username, uuid);
        DiscordMessageBuilder builder = new DiscordMessageBuilder(MessageType.CHAT)
                .message(content == null ? "" : content)
                .author(author);
        String filteredContent = builder.getMessage();
        author = builder.getAuthor();
        // Images are checked before the emptiness test, because a message whose only images were
        // all too large still posts the discard note.
        ImageSelection selection = selectImages(images);
        List<ServerChatImage> validImages = selection.images();
        String discardNote = discardNote(selection.discarded());
        // Nothing to post: no text, no usable image and no discard note.
        if ((filteredContent == null || filteredContent.isBlank())
                && validImages.isEmpty() && discardNote.isBlank())
            return;

        // The spam check runs only when there is text. The key joins the username and text, and
        // the message is recorded before the check so the current repeat counts toward blocking.
        if (filteredContent != null && !filteredContent.isBlank()) {
            String spamKey = author.getUsername() + ":" + filteredContent;
            BotController.INSTANCE.getSpamManager().receiveMessage(spamKey);
            if (BotController.INSTANCE.getSpamManager().isBlocked(spamKey))
                return;
        }

        // A null target means no usable override, webhook or channel is configured, so the message
        // is dropped with a warning.
        Target target = resolveTarget();
        if (target == null) {
            ChatReworked.LOGGER.warn("Could not resolve Simple Discord Link chat destination.");
            return;
        }

        // With no images, one empty batch is used so the text and note still go out as a single
        // message.
        List<List<ServerChatImage>> batches = makeBatches(validImages);
        if (batches.isEmpty())
            batches = List.of(List.of());

        List<DiscordMessageReference> sentMessages = new ArrayList<>();
        CompletableFuture<Void> chain = CompletableFuture.completedFuture(null);
        // Only the first batch carries the text and note; later batches pass null content and an
        // empty note. For example 12 one-MiB images become batches of 10 and 2: the first message
        // holds the text and ten files, the second only two files.
        for (int i = 0; i < batches.size(); i++) {
            List<ServerChatImage> batch = batches.get(i);
            String batchContent = i == 0 ? filteredContent : null;
            String batchNote = i == 0 ? discardNote : "";
            // Copied into a new local because the lambda below needs a variable that is never
            // reassigned, and author was reassigned above.
            DiscordAuthor finalAuthor = author;
            // thenCompose starts each post only after the previous one finishes, so sentMessages,
            // which is not a thread-safe list, is filled one stage at a time and in batch order.
            chain = chain.thenCompose(ignored -> sendMessage(target, finalAuthor, username, batchContent, batchNote, batch)
                    .thenAccept(sentMessages::add));
        }

        // Frozen copy so readers of the map never see the working list.
        CompletableFuture<List<DiscordMessageReference>> result = chain.thenApply(ignored -> List.copyOf(sentMessages));
        // Stored before the sends finish so edit, delete or attachment removal arriving mid-send
        // waits on this future instead of finding nothing.
        messages.put(messageId, result);
        // If any batch fails, every message already posted is deleted and the entry is removed
        // only if it still points to this future, so a newer entry under the same id is left
        // alone.
        result.whenComplete((references, error) -> {
            if (error == null)
                return;
            messages.remove(messageId, result);
            for (DiscordMessageReference reference : sentMessages)
                deleteReference(reference);
            ChatReworked.LOGGER.error("Failed to send tracked Simple Discord Link message.", error);
        });
    }

    /**
     * Edits only the first Discord message, since follow-up batches carry no text. Does nothing
     * when the id is untracked, and waits for an unfinished send before editing.
     */
    public static void editChatMessage(UUID messageId, String content) {
        CompletableFuture<List<DiscordMessageReference>> future = messages.get(messageId);
        if (future == null)
            return;
        String filteredContent = new DiscordMessageBuilder(MessageType.CHAT)
                .message(content == null ? "" : content)
                .getMessage();
        future.thenAccept(references -> {
            if (references.isEmpty())
                return;
            DiscordMessageReference reference = references.get(0);
            // Skips an edit that would leave the message with no text, no attachments and no note.
            if ((filteredContent == null || filteredContent.isBlank())
                    && !reference.hasAttachments && reference.note.isBlank())
                return;
            JsonObject body = new JsonObject();
            // Rebuilt from the names and note stored at send time so the edited text keeps the
            // original format and discard note.
            body.addProperty("content", contentFor(
                    reference.delivery, reference.displayName,
                    reference.minecraftName, filteredContent, reference.note));
            body.add("allowed_mentions", allowedMentions());
            request("PATCH", messageUrl(reference), body,
                    reference.delivery == Delivery.BOT).thenAccept(response -> {
                if (!successful(response)) {
                    logBadResponse("edit", response);
                    return;
                }
                // Recorded only after Discord accepts the edit, so removeAttachments later judges
                // whether any text remains from the text Discord actually shows.
                reference.content = filteredContent == null ? "" : filteredContent;
            }).exceptionally(error -> {
                ChatReworked.LOGGER.error("Failed to edit Simple Discord Link message.", error);
                return null;
            });
        }).exceptionally(error -> null);
    }

    /**
     * Removing the entry first makes later edits and attachment removals for this id do nothing.
     * The deletes themselves wait until the send finishes, then cover every batch.
     */
    public static void deleteChatMessage(UUID messageId) {
        CompletableFuture<List<DiscordMessageReference>> future = messages.remove(messageId);
        if (future == null)
            return;
        future.thenAccept(references -> {
            for (DiscordMessageReference reference : references)
                deleteReference(reference);
        }).exceptionally(error -> null);
    }

    /**
     * Deletes every follow-up image message, then either strips the first message's attachments
     * or, if it had only images, deletes it too. The tracked entry is narrowed to the first
     * message or removed.
     */
    public static void removeAttachments(UUID messageId) {
        CompletableFuture<List<DiscordMessageReference>> future = messages.get(messageId);
        if (future == null)
            return;
        future.thenAccept(references -> {
            if (references.isEmpty())
                return;

            DiscordMessageReference first = references.get(0);
            for (int i = 1; i < references.size(); i++)
                deleteReference(references.get(i));

            if (!first.hasAttachments) {
                // The three-argument replace applies only while the entry still holds this same
                // future, so a delete or forget that happened meanwhile is not undone.
                messages.replace(messageId, future, CompletableFuture.completedFuture(List.of(first)));
                return;
            }

            // With no text and no note, removing the attachments would leave an empty message, so
            // the whole message is deleted instead.
            if ((first.content == null || first.content.isBlank())
                    && first.note.isBlank()) {
                deleteReference(first);
                messages.remove(messageId);
                return;
            }

            JsonObject body = new JsonObject();
            // An empty attachments array in the PATCH body asks Discord to drop every existing
            // attachment.
            body.add("attachments", new JsonArray());
            request("PATCH", messageUrl(first), body,
                    first.delivery == Delivery.BOT).thenAccept(response -> {
                if (!successful(response)) {
                    logBadResponse("remove attachments from", response);
                    return;
                }
                first.hasAttachments = false;
                // A message deleted meanwhile stays untracked.
                messages.replace(messageId, future, CompletableFuture.completedFuture(List.of(first)));
            }).exceptionally(error -> {
                ChatReworked.LOGGER.error("Failed to remove attachments from Simple Discord Link message.", error);
                return null;
            });
        }).exceptionally(error -> null);
    }

    /**
     * Stops tracking the id without touching anything already posted on Discord.
     */
    public static void forgetChatMessage(UUID messageId) {
        messages.remove(messageId);
    }

    /**
     * Forgets every tracked message; posted Discord messages stay.
     */
    public static void clear() {
        messages.clear();
    }

    /**
     * Posts one batch, as plain JSON when it has no images or as multipart with files, and turns
     * the response into a reference. Any non-2xx status throws, which fails the whole send chain
     * in sendChatMessage.
     */
    private static CompletableFuture<DiscordMessageReference> sendMessage(Target target, DiscordAuthor author,
                                                                          String minecraftName, String content,
                                                                          String note,
                                                                          List<ServerChatImage> images) {
        JsonObject body = createBody(target.delivery(), author, minecraftName, content, note, images);
        CompletableFuture<HttpResponse<String>> request = images.isEmpty()
                ? request("POST", createUrl(target), body, target.delivery() == Delivery.BOT)
                : multipartRequest(createUrl(target), body, images,
                        target.delivery() == Delivery.BOT);
        return request.thenApply(response -> {
            if (!successful(response)) {
                throw new IllegalStateException("Discord returned HTTP " + response.statusCode()
                        + ": " + response.body());
            }
            // Webhook posts only return the created message because createUrl adds wait=true; the
            // id read here is what later edits and deletes address.
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            // The raw text and note are stored, not the formatted string, so edits can rebuild the
            // content with contentFor.
            return new DiscordMessageReference(target.delivery(), json.get("id").getAsString(),
                    target.endpoint(), author.getDisplayName(), minecraftName, !images.isEmpty(),
                    content == null ? "" : content, note == null ? "" : note);
        });
    }

    private static JsonObject createBody(Delivery delivery, DiscordAuthor author, String minecraftName,
                                         String content, String note,
                                         List<ServerChatImage> images) {
        JsonObject body = new JsonObject();
        // Follow-up image batches pass null content, so the bot's chat format adds no player prefix.
        String finalContent = content == null ? "" : contentFor(delivery, author.getDisplayName(), minecraftName, content, note);
        // Blank content is left out of the body so image-only batches send no content field.
        if (!finalContent.isBlank())
            body.addProperty("content", finalContent);
        body.add("allowed_mentions", allowedMentions());
        // Only webhook posts can set a per-message name and avatar. Escaped underscores in the
        // display name are unescaped, and the name is cut to 80 characters.
        if (delivery == Delivery.WEBHOOK) {
            String webhookName = SDLinkConfig.INSTANCE.channelsAndWebhooks.webhooks.webhookNameFormat
                    .replace("%display_name%", author.getDisplayName().replace("\\_", "_"))
                    .replace("%mc_name%", author.getUsername());
            if (webhookName.length() > 80)
                webhookName = webhookName.substring(0, 80);
            body.addProperty("username", webhookName);
            if (author.getAvatar() != null && !author.getAvatar().isBlank())
                body.addProperty("avatar_url", author.getAvatar());
        }
        // Each attachment's id is its index, matching the files[i] part name multipartRequest
        // gives the same image.
        if (!images.isEmpty()) {
            JsonArray attachments = new JsonArray();
            for (int i = 0; i < images.size(); i++) {
                JsonObject attachment = new JsonObject();
                attachment.addProperty("id", i);
                attachment.addProperty("filename", attachmentName(images.get(i), i));
                attachments.add(attachment);
            }
            body.add("attachments", attachments);
        }
        return body;
    }

    /**
     * Webhook posts send the text as is, since the sender name already shows the player. Bot posts
     * fill the chat format template, so a template "%player%: %message%" with display name "Name"
     * and text "hi" gives "Name: hi". The note is then appended.
     */
    private static String contentFor(Delivery delivery, String displayName, String minecraftName,
                                     String content, String note) {
        String value = content == null ? "" : content;
        String formatted = delivery == Delivery.WEBHOOK
                ? value
                : SDLinkConfig.INSTANCE.messageFormatting.chat
                        .replace("%player%", displayName)
                        .replace("%mcname%", minecraftName)
                        .replace("%message%", value);
        return appendNote(formatted, note);
    }

    /**
     * Keeps the result within 2000 characters, with the note always kept whole unless it is too
     * long by itself.
     */
    private static String appendNote(String content, String note) {
        String value = content == null ? "" : content;
        if (note == null || note.isBlank())
            return limitContent(value);
        // The 2 accounts for the blank-line separator. With a 100-character note, available is
        // 1898, so a 2500-character text is cut to 1898 and the result is 1898 + 2 + 100 = 2000
        // characters.
        int available = 2000 - note.length() - 2;
        // A note that fills all the room by itself is sent alone, cut to the limit.
        if (available <= 0)
            return limitContent(note);
        if (value.length() > available)
            value = value.substring(0, available);
        return value.isBlank() ? note : value + "\n\n" + note;
    }

    /**
     * Builds the small-text notice shown under the message when oversized images were dropped;
     * zero or fewer gives an empty note.
     */
    private static String discardNote(int discarded) {
        if (discarded <= 0)
            return "";
        if (discarded == 1)
            return "-# 1 image was not uploaded because it exceeded the Discord relay's 10 MiB attachment cap.";
        return "-# " + discarded + " images were not uploaded because they exceeded the Discord relay's 10 MiB attachment cap.";
    }

    /**
     * Null images, images without full data and empty byte arrays are skipped silently and not
     * counted; only images over the per-file cap count as discarded.
     */
    private static ImageSelection selectImages(List<ServerChatImage> images) {
        if (images == null || images.isEmpty())
            return new ImageSelection(List.of(), 0);

        List<ServerChatImage> result = new ArrayList<>();
        int discarded = 0;

        for (ServerChatImage image : images) {
            if (image == null || !image.hasFull())
                continue;

            byte[] imageBytes = image.fullBytes();
            if (imageBytes == null || imageBytes.length == 0)
                continue;

            if (imageBytes.length > maxFileBytes) {
                discarded++;
                ChatReworked.LOGGER.warn("Skipping Discord attachment {} because it exceeds the relay's 10 MiB attachment cap.",
                        image.fileName());
                continue;
            }

            result.add(image);
        }

        return new ImageSelection(result, discarded);
    }

    /**
     * Fills batches greedily in input order. A new batch starts when the current one already has
     * 10 images or the next image would pass 23 MiB; an image is always added to a batch, so none
     * is dropped. Three 9 MiB images give [9, 9] then [9], since 27 MiB would exceed the cap.
     */
    private static List<List<ServerChatImage>> makeBatches(List<ServerChatImage> images) {
        if (images.isEmpty())
            return new ArrayList<>();
        List<List<ServerChatImage>> result = new ArrayList<>();
        List<ServerChatImage> current = new ArrayList<>();
        long currentBytes = 0;
        for (ServerChatImage image : images) {
            long imageBytes = image.fullBytes().length;
            if (!current.isEmpty() && (current.size() >= maxFilesPerBatch
                    || currentBytes + imageBytes > maxBatchBytes)) {
                result.add(List.copyOf(current));
                current.clear();
                currentBytes = 0;
            }
            current.add(image);
            currentBytes += imageBytes;
        }
        if (!current.isEmpty())
            result.add(List.copyOf(current));
        return result;
    }

    /**
     * An empty parse list stops Discord from pinging anyone; when chat mentions are allowed only
     * user and role mentions are parsed, never everyone or here.
     */
    private static JsonObject allowedMentions() {
        JsonObject allowed = new JsonObject();
        JsonArray parse = new JsonArray();
        if (SDLinkConfig.INSTANCE.chatConfig.allowMentionsFromChat) {
            parse.add("users");
            parse.add("roles");
        }
        allowed.add("parse", parse);
        return allowed;
    }

    /**
     * Builds the multipart body by hand: a payload_json part first, then one files[i] part per
     * image with its sniffed content type, then the closing boundary. A random boundary per
     * request keeps it from appearing in the data.
     */
    private static CompletableFuture<HttpResponse<String>> multipartRequest(String url, JsonObject payload,
                                                                            List<ServerChatImage> images,
                                                                            boolean bot) {
        String boundary = "ChatReworked-" + UUID.randomUUID();
        List<HttpRequest.BodyPublisher> parts = new ArrayList<>();
        parts.add(bytes("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"payload_json\"\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n\r\n"
                + payload + "\r\n"));

        for (int i = 0; i < images.size(); i++) {
            ServerChatImage image = images.get(i);
            String fileName = attachmentName(image, i);
            parts.add(bytes("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"files[" + i + "]\"; filename=\""
                    + escapeFileName(fileName) + "\"\r\n"
                    + "Content-Type: " + imageContentType(image.fullBytes()) + "\r\n\r\n"));
            parts.add(HttpRequest.BodyPublishers.ofByteArray(image.fullBytes()));
            parts.add(bytes("\r\n"));
        }
        parts.add(bytes("--" + boundary + "--\r\n"));

        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary);
        if (bot) {
            String token = botToken();
            // Fails the future before sending anything, so callers see the same path as a failed
            // request.
            if (token.isBlank()) {
                return CompletableFuture.failedFuture(
                        new IllegalStateException("SDLink bot token is unavailable."));
            }
            builder.header("Authorization", "Bot " + token);
        }
        // concat streams the parts in list order, so image bytes are not copied into one large
        // array here.
        builder.POST(HttpRequest.BodyPublishers.concat(parts.toArray(HttpRequest.BodyPublisher[]::new)));
        return httpClient.sendAsync(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Sends a JSON request with the given method. DELETE goes without a body, and any other method
     * with a null body sends an empty JSON object.
     */
    private static CompletableFuture<HttpResponse<String>> request(String method, String url,
                                                                   JsonObject body, boolean bot) {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(15))
                .header("Content-Type", "application/json");
        if (bot) {
            String token = botToken();
            if (token.isBlank()) {
                return CompletableFuture.failedFuture(
                        new IllegalStateException("SDLink bot token is unavailable."));
            }
            builder.header("Authorization", "Bot " + token);
        }
        if ("DELETE".equals(method)) {
            builder.DELETE();
        } else {
            String json = body == null ? "{}" : body.toString();
            builder.method(method, HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8));
        }
        return httpClient.sendAsync(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Fire-and-forget delete. A 404 counts as success because the message is already gone; other
     * failures are only logged.
     */
    private static void deleteReference(DiscordMessageReference reference) {
        request("DELETE", messageUrl(reference), null, reference.delivery == Delivery.BOT)
                .thenAccept(response -> {
                    if (!successful(response) && response.statusCode() != 404)
                        logBadResponse("delete", response);
                }).exceptionally(error -> {
                    ChatReworked.LOGGER.error("Failed to delete Simple Discord Link message.", error);
                    return null;
                });
    }

    /**
     * A chat override is handled first: a decrypted override starting with "http" is used as a
     * webhook URL, but only while webhooks are enabled, and anything else is taken as a channel
     * id. Without an override, a configured webhook wins over the bot channel.
     */
    private static Target resolveTarget() {
        SDLinkConfig config = SDLinkConfig.INSTANCE;
        MessageChannelConfig.DestinationObject destination =
                config.messageDestinations.chat;
        if (destination == null || destination.channel == null)
            return null;

        if (destination.channel.isOverride()) {
            String override = decrypt(destination.override);
            if (override.isBlank())
                return null;
            if (override.startsWith("http")) {
                if (!config.channelsAndWebhooks.webhooks.enabled)
                    return null;
                return new Target(Delivery.WEBHOOK, override);
            }
            return new Target(Delivery.BOT, channelUrl(override));
        }

        if (config.channelsAndWebhooks.webhooks.enabled) {
            String webhook = webhookFor(destination.channel);
            if (!webhook.isBlank())
                return new Target(Delivery.WEBHOOK, webhook);
        }

        String channel = channelFor(destination.channel);
        if (!usableChannel(channel))
            return null;
        return new Target(Delivery.BOT, channelUrl(channel));
    }

    /**
     * OVERRIDE maps to an empty string, so resolveTarget falls through to the bot channel path.
     */
    private static String webhookFor(MessageDestination destination) {
        ChannelWebhookConfig.Webhooks webhooks = SDLinkConfig.INSTANCE.channelsAndWebhooks.webhooks;
        return switch (destination) {
            case CHAT -> decrypt(webhooks.chatWebhook);
            case EVENT -> decrypt(webhooks.eventsWebhook);
            case CONSOLE -> decrypt(webhooks.consoleWebhook);
            case OVERRIDE -> "";
        };
    }

    /**
     * Event and console destinations fall back to the chat channel when their own id is unusable;
     * OVERRIDE yields an empty string, which resolveTarget rejects.
     */
    private static String channelFor(MessageDestination destination) {
        ChannelWebhookConfig.Channels channels = SDLinkConfig.INSTANCE.channelsAndWebhooks.channels;
        String chat = channels.chatChannelID;
        return switch (destination) {
            case CHAT -> chat;
            case EVENT -> usableChannel(channels.eventsChannelID) ? channels.eventsChannelID : chat;
            case CONSOLE -> usableChannel(channels.consoleChannelID) ? channels.consoleChannelID : chat;
            case OVERRIDE -> "";
        };
    }

    /**
     * Webhook posts need wait=true to get the created message back; bot channel URLs already
     * return it.
     */
    private static String createUrl(Target target) {
        return target.delivery() == Delivery.WEBHOOK
                ? withWebhookWait(target.endpoint())
                : target.endpoint();
    }

    /**
     * Bot references append the id to the channel messages URL. Webhook URLs drop wait and insert
     * the message path before any query, so base?thread_id=5&wait=true becomes
     * base/messages/<id>?thread_id=5.
     */
    private static String messageUrl(DiscordMessageReference reference) {
        if (reference.delivery == Delivery.BOT)
            return reference.endpoint + "/" + reference.messageId;
        String url = removeWaitParameter(reference.endpoint);
        int queryIndex = url.indexOf('?');
        String base = queryIndex >= 0 ? url.substring(0, queryIndex) : url;
        String query = queryIndex >= 0 ? url.substring(queryIndex) : "";
        if (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        return base + "/messages/" + reference.messageId + query;
    }

    /**
     * Any existing wait parameter is removed first so the URL never carries two of them.
     */
    private static String withWebhookWait(String url) {
        String clean = removeWaitParameter(url);
        return clean + (clean.contains("?") ? "&" : "?") + "wait=true";
    }

    /**
     * Drops every wait parameter and empty pieces, keeping the rest in order: a?wait=false&x=1
     * becomes a?x=1, and a?wait=true becomes a.
     */
    private static String removeWaitParameter(String url) {
        int queryIndex = url.indexOf('?');
        if (queryIndex < 0)
            return url;
        String base = url.substring(0, queryIndex);
        String[] parameters = url.substring(queryIndex + 1).split("&");
        StringBuilder query = new StringBuilder();
        for (String parameter : parameters) {
            if (parameter.startsWith("wait=") || parameter.isBlank())
                continue;
            if (query.length() > 0)
                query.append('&');
            query.append(parameter);
        }
        return query.length() == 0 ? base : base + "?" + query;
    }

    private static String botToken() {
        return decrypt(SDLinkConfig.INSTANCE.botConfig.botToken);
    }

    /**
     * Null or blank values give an empty string without calling the decryptor, which resolveTarget
     * and the request methods treat as not configured.
     */
    private static String decrypt(String value) {
        return value == null || value.isBlank()
                ? ""
                : EncryptionUtil.INSTANCE.decrypt(value);
    }

    /**
     * A channel id of "0" is treated as unset, like null or blank.
     */
    private static boolean usableChannel(String channel) {
        return channel != null && !channel.isBlank() && !channel.equals("0");
    }

    private static String channelUrl(String channelId) {
        return "https://discord.com/api/v10/channels/" + channelId + "/messages";
    }

    private static HttpRequest.BodyPublisher bytes(String value) {
        return HttpRequest.BodyPublishers.ofByteArray(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Falls back to a 1-based name such as image-1, replaces path separators, quotes and line
     * breaks with underscores, then swaps the extension for one matching the bytes. "photo.webp"
     * with non-PNG bytes becomes "photo.jpg"; a name whose only dot is first, such as ".x", keeps
     * it all as the base.
     */
    private static String attachmentName(ServerChatImage image, int index) {
        String original = image.fileName();
        if (original == null || original.isBlank())
            original = "image-" + (index + 1);
        original = original.replace('\\', '_').replace('/', '_').replace('"', '_')
                .replace('\r', '_').replace('\n', '_');
        int dot = original.lastIndexOf('.');
        String base = dot > 0 ? original.substring(0, dot) : original;
        return base + (isPng(image.fullBytes()) ? ".png" : ".jpg");
    }

    /**
     * Replaces backslashes and quotes so the name cannot break out of the quoted filename in the
     * part header.
     */
    private static String escapeFileName(String fileName) {
        return fileName.replace("\\", "_").replace("\"", "_");
    }

    /**
     * Anything that fails the PNG check, including null, is labelled JPEG.
     */
    private static String imageContentType(byte[] bytes) {
        return isPng(bytes) ? "image/png" : "image/jpeg";
    }

    /**
     * Compares the first eight bytes with a fixed signature; null or shorter arrays return false.
     */
    private static boolean isPng(byte[] bytes) {
        return bytes != null && bytes.length >= 8
                && (bytes[0] & 0xFF) == 0x89 && (bytes[1] & 0xFF) == 0x50
                && (bytes[2] & 0xFF) == 0x4E && (bytes[3] & 0xFF) == 0x47
                && (bytes[4] & 0xFF) == 0x0D && (bytes[5] & 0xFF) == 0x0A
                && (bytes[6] & 0xFF) == 0x1A && (bytes[7] & 0xFF) == 0x0A;
    }

    /**
     * Cuts text to 2000 characters, the cap every content string here is kept under; null becomes
     * empty.
     */
    private static String limitContent(String content) {
        if (content == null)
            return "";
        return content.length() <= 2000
                ? content
                : content.substring(0, 2000);
    }

    /**
     * Only 2xx statuses count as success.
     */
    private static boolean successful(HttpResponse<?> response) {
        return response.statusCode() >= 200 && response.statusCode() < 300;
    }

    private static void logBadResponse(String action, HttpResponse<String> response) {
        ChatReworked.LOGGER.error(
                "Failed to {} Simple Discord Link message. Discord returned HTTP {}: {}",
                action, response.statusCode(), response.body());
    }

    /**
     * BOT requests go to channel URLs with the decrypted bot token as authorization; WEBHOOK
     * requests use the webhook URL itself and no token.
     */
    private enum Delivery { BOT, WEBHOOK }

    private record Target(Delivery delivery, String endpoint) { }

    private record ImageSelection(List<ServerChatImage> images, int discarded) { }

    /**
     * Holds what later edits and deletes need for one posted Discord message. hasAttachments and
     * content are volatile because HTTP completion threads update them while other calls may read
     * them.
     */
    private static final class DiscordMessageReference {
        private final Delivery delivery;
        private final String messageId;
        private final String endpoint;
        private final String displayName;
        private final String minecraftName;
        private final String note;
        private volatile boolean hasAttachments;
        private volatile String content;

        private DiscordMessageReference(Delivery delivery, String messageId, String endpoint,
                                        String displayName, String minecraftName, boolean hasAttachments,
                                        String content, String note) {
            this.delivery = delivery;
            this.messageId = messageId;
            this.endpoint = endpoint;
            this.displayName = displayName;
            this.minecraftName = minecraftName;
            this.hasAttachments = hasAttachments;
            this.content = content;
            this.note = note;
        }
    }
}
