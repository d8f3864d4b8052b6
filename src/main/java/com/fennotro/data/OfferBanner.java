package com.fennotro.data;

/**
 * One offer banner of the home slider: its image, heading (message) and text (description), and
 * what a tap opens: add money, or the service given by id, name and type.
 */
public class OfferBanner {
    private String icon;
    private String heading;
    private String data;
    private String service_id;
    private String service_name;
    private String service_type;
    private String offer_type;

    public OfferBanner(String icon, String heading, String data, String service_id, String service_name, String service_type, String offer_type) {
        this.icon = icon;
        this.heading = heading;
        this.data = data;
        this.service_id = service_id;
        this.service_name = service_name;
        this.service_type = service_type;
        this.offer_type = offer_type;
    }

    public String getIcon() {
        return icon;
    }

    public String getHeading() {
        return heading;
    }

    public String getData() {
        return data;
    }

    public String getService_id() {
        return service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getService_type() {
        return service_type;
    }

    public String getOffer_type() {
        return offer_type;
    }
}
