/*
 * Lists the logistic sources, each with a numeric code, display name, optional tracking base URL
 * and image file name. forValue maps a stored code back to a constant, toString returns the
 * display name, and buildTrackUrl joins the tracking base with an external id. Image and tracking
 * URL have setters, so a change made on a constant is seen by every user of that constant.
 */
package com.selnolia.core.deliveryservices;

public enum LogisticSourceEnum {
    FOODY_DELIVERY(1, "Foody Delivery", null, ""),
    IFOOD_ENTREGA_FACIL(2, "iFood Entrega Fácil", "https://meupedido.ifood.com.br", "ifood.png"),
    UBERDIRECT(3, "Uber Direct", null, "");

    private int value;
    private String description;
    private String trackUrl;
    private String image;

    private LogisticSourceEnum(int value, String description, String trackUrl, String image) {
        this.value = value;
        this.description = description;
        this.trackUrl = trackUrl;
        this.image = image;
    }

    public int getValue() {
        return this.value;
    }

    public String getDescription() {
        return this.description;
    }

    public String toString() {
        return this.description;
    }

    /**
     * Linear scan over values(); a null argument or an unknown code such as 4 yields null. The
     * Integer is unboxed for ==, so codes are compared by value.
     */
    public static LogisticSourceEnum forValue(Integer value) {
        if(value != null) {
            LogisticSourceEnum[] sources = values();

            for (LogisticSourceEnum channel : sources) {
                if (channel.value == value) {
                    return channel;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    public String getImage() { return image; }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTrackUrl() {
        return this.trackUrl;
    }

    /**
     * Only IFOOD_ENTREGA_FACIL builds a link, as base + "/" + id, so id 123 gives the base
     * followed by "/123"; a constant with a null base, or any other constant, returns null. A null
     * id is concatenated as the text "null".
     */
    public String buildTrackUrl(String logisticExternalId) {
        if (this.trackUrl == null) {
            return null;
        } else {
            if (this.equals(IFOOD_ENTREGA_FACIL)) {
                return this.trackUrl + "/" + logisticExternalId;
            } else {
                return null;
            }
        }
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }
}
