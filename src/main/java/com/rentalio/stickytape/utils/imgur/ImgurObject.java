/*
 * Copies a JSON response into plain fields exposed by getters. The response has a top-level
 * boolean "success" and a nested object "data" that holds the other keys. Only the constructor
 * sets fields. A key that is missing, or not of the expected JSON kind, leaves its field at the
 * Java default: null, 0 or false. No method changes state after construction, so an instance is a
 * fixed snapshot of the response.
 */
package com.rentalio.stickytape.utils.imgur;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class ImgurObject {
    
    private String id;
    
    @Nullable
    private String title;
    
    @Nullable
    private String description;
    
    private long dateTime;
    
    private String imageType;
    
    private boolean animated;
    
    private int width;
    
    private int height;
    
    private int views;
    
    @Nullable
    private String vote;
    
    private boolean isMostViral;
    
    private boolean inGallery;
    
    @Nullable
    private String nsfw;
    
    @Nullable
    private String section;
    
    @Nullable
    private String accountURL;
    
    private long accountID;
    
    private String[] tags;
    
    private String deleteHash;
    
    private String name;
    
    private URL link;
    
    private boolean success;
    
    /**
     * Input that is not a JSON object, such as an array or JsonNull, yields an instance with all
     * defaults and isSuccess false. Each key is checked with has() and a kind test before the
     * typed getter, so absent keys never throw.
     */
    public ImgurObject(JsonElement imgurElement) {
        if (imgurElement.isJsonObject()) {
            JsonObject imgur = imgurElement.getAsJsonObject();
            
            // Gson's getAsBoolean also parses string primitives, so "true" gives true, while other
            // text or a number such as 1 gives false.
            String element = "success";
            if (imgur.has(element) && imgur.get(element).isJsonPrimitive()) {
                this.success = imgur.getAsJsonPrimitive(element).getAsBoolean();
            }
            element = "data";
            // All keys below are read from this nested object, not from the top level, so an "id"
            // placed beside "success" leaves the id field null.
            if (imgur.has(element) && imgur.get(element).isJsonObject()) {
                JsonObject data = imgur.getAsJsonObject(element);
                
                element = "id";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.id = data.getAsJsonPrimitive(element).getAsString();
                }
                // A JSON null is not a primitive, so an explicit null title stays null rather than
                // becoming the text "null"; the same holds for every string field here.
                element = "title";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.title = data.getAsJsonPrimitive(element).getAsString();
                }
                element = "description";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.description = data.getAsJsonPrimitive(element).getAsString();
                }
                element = "datetime";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    // A string primitive such as "abc" makes getAsLong throw NumberFormatException
                    // out of the constructor, and the int and long fields below behave the same
                    // way.
                    this.dateTime = data.getAsJsonPrimitive(element).getAsLong();
                }
                element = "type";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.imageType = data.getAsJsonPrimitive(element).getAsString();
                }
                element = "animated";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.animated = data.getAsJsonPrimitive(element).getAsBoolean();
                }
                element = "width";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.width = data.getAsJsonPrimitive(element).getAsInt();
                }
                element = "height";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.height = data.getAsJsonPrimitive(element).getAsInt();
                }
                element = "vote";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.vote = data.getAsJsonPrimitive(element).getAsString();
                }
                element = "views";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.views = data.getAsJsonPrimitive(element).getAsInt();
                }
                element = "is_most_viral";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.isMostViral = data.getAsJsonPrimitive(element).getAsBoolean();
                }
                element = "in_gallery";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.inGallery = data.getAsJsonPrimitive(element).getAsBoolean();
                }
                element = "nsfw";
                // nsfw is kept as text, so a JSON boolean false is stored as the string "false".
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.nsfw = data.getAsJsonPrimitive(element).getAsString();
                }
                element = "id";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.id = data.getAsJsonPrimitive(element).getAsString();
                }
                element = "section";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.section = data.getAsJsonPrimitive(element).getAsString();
                }
                element = "account_url";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.accountURL = data.getAsJsonPrimitive(element).getAsString();
                }
                element = "account_id";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.accountID = data.getAsJsonPrimitive(element).getAsLong();
                }
                element = "tags";
                // Every array entry must be a primitive, so an object or null entry makes
                // getAsJsonPrimitive throw IllegalStateException. For example, ["cat", 3] gives
                // tags {"cat", "3"}, and an absent key leaves tags null, not empty.
                if (data.has(element) && data.get(element).isJsonArray()) {
                    ArrayList<String> tags = new ArrayList<>();
                    data.getAsJsonArray(element).forEach(tag -> tags.add(tag.getAsJsonPrimitive().getAsString()));
                    // Copies the list into an array of the same length, so an empty JSON array
                    // gives a zero-length array.
                    this.tags = new String[tags.size()];
                    for (int i = 0; i < tags.size(); i++) {
                        this.tags[i] = tags.get(i);
                    }
                }
                element = "deletehash";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.deleteHash = data.getAsJsonPrimitive(element).getAsString();
                }
                element = "name";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    this.name = data.getAsJsonPrimitive(element).getAsString();
                }
                element = "link";
                if (data.has(element) && data.get(element).isJsonPrimitive()) {
                    try {
                        // Only MalformedURLException is caught. Text with no scheme prints a stack
                        // trace and leaves link null, while the other fields are still filled.
                        this.link = new URL(data.getAsJsonPrimitive(element).getAsString());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Null when "data" or its "id" key is absent.
     */
    public String getId() {
        return id;
    }
    
    @Nullable
    public String getTitle() {
        return title;
    }
    
    @Nullable
    public String getDescription() {
        return description;
    }
    
    /**
     * Zero when the key is absent; the number is returned exactly as read, with no unit
     * conversion.
     */
    public long getDateTime() {
        return dateTime;
    }
    
    public String getImageType() {
        return imageType;
    }
    
    public boolean isAnimated() {
        return animated;
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public int getViews() {
        return views;
    }
    
    @Nullable
    public String getVote() {
        return vote;
    }
    
    public boolean isMostViral() {
        return isMostViral;
    }
    
    public boolean isInGallery() {
        return inGallery;
    }
    
    @Nullable
    public String getNsfw() {
        return nsfw;
    }
    
    @Nullable
    public String getSection() {
        return section;
    }
    
    @Nullable
    public String getAccountURL() {
        return accountURL;
    }
    
    public long getAccountID() {
        return accountID;
    }
    
    /**
     * Null when the "tags" key is absent or not an array.
     */
    public String[] getTags() {
        return tags;
    }
    
    public String getDeleteHash() {
        return deleteHash;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Null when the key was absent or the text did not parse as a URL.
     */
    public URL getLink() {
        return link;
    }
    
    /**
     * False both for an explicit false and when the key is absent or the input was not an object.
     */
    public boolean isSuccess() {
        return success;
    }
}
