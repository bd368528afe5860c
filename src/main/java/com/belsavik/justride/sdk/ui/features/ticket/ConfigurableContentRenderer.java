package com.belsavik.justride.sdk.ui.features.ticket;

import com.belsavik.justride.sdk.helpers.PriceFormatter;
import com.belsavik.justride.sdk.helpers.StringUtils;
import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;
import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.internal.models.ticket.Composite;
import com.belsavik.justride.sdk.internal.models.ticket.Route;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.ValidityPeriod;
import com.belsavik.justride.sdk.models.ticket.Price;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A class which takes content with tokens for substitution and replaces tokens with information
 * from a ticket.
 */
public class ConfigurableContentRenderer {

    // Constant tokens to use in strings
    static final String TEMPLATE_TOKEN_VALID_FROM = "{{validFrom}}";
    static final String TEMPLATE_TOKEN_VALID_TO = "{{validTo}}";
    static final String TEMPLATE_TOKEN_PRICE = "{{price}}";
    static final String TEMPLATE_TOKEN_COMPOSITE_FARE_TYPE = "{{compositeFareType}}";
    static final String TEMPLATE_TOKEN_MAX_ACTIVATIONS = "{{maxActivations}}";
    static final String TEMPLATE_TOKEN_FARE_TYPE = "{{fareType}}";
    static final String TEMPLATE_TOKEN_PRODUCT_NAME = "{{productName}}";
    static final String TEMPLATE_TOKEN_ORIGIN_STATION = "{{originStation}}";
    static final String TEMPLATE_TOKEN_DESTINATION_STATION = "{{destinationStation}}";
    static final String TEMPLATE_TOKEN_ORIGIN_ZONE = "{{originZone}}";
    static final String TEMPLATE_TOKEN_DESTINATION_ZONE = "{{destinationZone}}";
    static final String TEMPLATE_TOKEN_VIA_STATION = "{{viaStation}}";
    static final String TEMPLATE_TOKEN_ORIGIN_STATION_SHORT_NAME = "{{originStationShort}}";
    static final String TEMPLATE_TOKEN_DESTINATION_STATION_SHORT_NAME =
            "{{destinationStationShort}}";
    static final String TEMPLATE_TOKEN_VIA_STATION_SHORT_NAME = "{{viaStationShort}}";
    static final String TEMPLATE_TOKEN_E_TICKET_NUMBER = "{{eTicketNumber}}";

    private final DateFormat dateTimeFormat;
    private final PriceFormatter priceFormatter;

    /**
     * Constructor
     *
     * @param dateTimeFormat DateFormat to use when outputting formatted dates
     * @param priceFormatter PriceFormatter to use when formatting prices
     */
    private ConfigurableContentRenderer(DateFormat dateTimeFormat, PriceFormatter priceFormatter) {
        this.dateTimeFormat = dateTimeFormat;
        this.priceFormatter = priceFormatter;
    }

    /**
     * Replaces the template tokens in a string of content with information taken from a ticket.
     *
     * @param content String content from the display strings to replace tokens
     * @param ticket Ticket
     * @return String containing content from display strings with tokens replaced with information
     * from the ticket.
     */
    String renderContent(String content, Ticket ticket) {
        // The map is rebuilt on every call, so the output always reflects the ticket's current
        // state.
        final Map<String, String> replacementsMap = buildReplacementsMap(ticket);
        return replaceTokens(content, replacementsMap);
    }

    /**
     * Build a map of replacement strings using information from the current ticket
     */
    private Map<String, String> buildReplacementsMap(Ticket ticket) {
        final Map<String, String> replacementsMap = new HashMap<>();
        replacementsMap.put(TEMPLATE_TOKEN_FARE_TYPE,
                StringUtils.getNonNullString(ticket.getFareType()));
        replacementsMap.put(TEMPLATE_TOKEN_PRODUCT_NAME,
                StringUtils.getNonNullString(ticket.getProductName()));
        replacementsMap.put(TEMPLATE_TOKEN_E_TICKET_NUMBER,
                StringUtils.getNonNullString(ticket.getId()));
        replacementsMap.put(TEMPLATE_TOKEN_VALID_FROM,
                getFormattedValidFromDateTime(ticket.getValidityPeriod()));
        replacementsMap.put(TEMPLATE_TOKEN_VALID_TO,
                getFormattedValidToDateTime(ticket.getValidityPeriod()));
        replacementsMap.put(TEMPLATE_TOKEN_PRICE, getFormattedPrice(ticket.getPrice()));
        replacementsMap.put(TEMPLATE_TOKEN_COMPOSITE_FARE_TYPE,
                getCompositeFareType(ticket.getComposite()));
        replacementsMap.put(TEMPLATE_TOKEN_MAX_ACTIVATIONS,
                getFormattedMaxActivations(ticket.getActivationDetails()));
        // Route tokens default to empty strings, so a ticket without a route renders them as ""
        // instead of leaving the token text in place.
        String originStation = "";
        String originStationShort = "";
        String originZone = "";
        String destinationStation = "";
        String destinationStationShort = "";
        String destinationZone = "";
        String viaStation = "";
        String viaStationShort = "";
        final Route route = ticket.getRoute();
        // Only the route itself is null-checked. Its origin and destination stations are
        // dereferenced directly.
        if (route != null) {
            final StationInternal originStationInternal =
                    ticket.getRoute().getOriginStation();
            originStation = originStationInternal.getName();
            originStationShort = originStationInternal.getShortName();
            originZone = originStationInternal.getZoneId();
            final StationInternal destinationStationInternal =
                    ticket.getRoute().getDestinationStation();
            destinationStation = destinationStationInternal.getName();
            destinationStationShort = destinationStationInternal.getShortName();
            destinationZone = destinationStationInternal.getZoneId();
            // Only the first available via station is used. A null or empty list leaves both via
            // tokens empty.
            if (ticket.getRoute().getAvailableViaStations() != null
                    && ticket.getRoute().getAvailableViaStations().size() >= 1) {
                final StationInternal viaStationInternal =
                        ticket.getRoute().getAvailableViaStations().get(0);
                viaStation = viaStationInternal.getName();
                viaStationShort = viaStationInternal.getShortName();
            }
        }
        // Every route token is always put, whether or not the route exists, so each one is always
        // replaced.
        replacementsMap.put(TEMPLATE_TOKEN_ORIGIN_STATION, originStation);
        replacementsMap.put(TEMPLATE_TOKEN_ORIGIN_STATION_SHORT_NAME, originStationShort);
        replacementsMap.put(TEMPLATE_TOKEN_ORIGIN_ZONE, originZone);
        replacementsMap.put(TEMPLATE_TOKEN_DESTINATION_STATION, destinationStation);
        replacementsMap.put(TEMPLATE_TOKEN_DESTINATION_STATION_SHORT_NAME, destinationStationShort);
        replacementsMap.put(TEMPLATE_TOKEN_DESTINATION_ZONE, destinationZone);
        replacementsMap.put(TEMPLATE_TOKEN_VIA_STATION, viaStation);
        replacementsMap.put(TEMPLATE_TOKEN_VIA_STATION_SHORT_NAME, viaStationShort);
        return replacementsMap;
    }

    /**
     * Replaces the template tokens in the content with strings provided in replacements map
     */
    private String replaceTokens(String content, Map<String, String> replacementsMap) {
        // Tokens not found in the map stay in the output as literal text. Empty content comes back
        // empty.
        StringBuilder result = new StringBuilder(content);
        // HashMap iteration order is unspecified. If a substituted value contains text of another
        // token, whether that text is expanded depends on whether its entry comes later.
        for (Map.Entry<String, String> replacement : replacementsMap.entrySet()) {
            final String key = replacement.getKey();
            final String value = replacement.getValue();
            int index = result.indexOf(key, 0);
            // Resuming the search after the inserted value keeps that value from being rescanned.
            // A value that contains its own key, such as "{{price}}" for {{price}}, would
            // otherwise loop forever.
            while (index > -1) {
                result.replace(index, index + key.length(), value);
                index = result.indexOf(key, index + value.length());
            }
        }
        return result.toString();
    }

    /**
     * @return the formatted Valid From date or empty string if there is no date
     */
    private String getFormattedValidFromDateTime(ValidityPeriod validityPeriod) {
        if (validityPeriod == null) {
            return "";
        }
        return getFormattedDateTime(validityPeriod.getValidFromTimestamp());
    }

    /**
     * @return the formatted Valid To date or empty string if there is no date
     */
    private String getFormattedValidToDateTime(ValidityPeriod validityPeriod) {
        if (validityPeriod == null) {
            return "";
        }
        return getFormattedDateTime(validityPeriod.getValidToTimestamp());
    }

    /**
     * Both missing validity periods and missing timestamps render as "".
     */
    private String getFormattedDateTime(Long timestamp) {
        if (timestamp == null) {
            return "";
        }
        // The timestamp is taken as milliseconds since the epoch. The same DateFormat is reused
        // for every render, and java.text.DateFormat is not synchronized, so a renderer should not
        // format on several threads at once.
        return dateTimeFormat.format(new Date(timestamp));
    }

    /**
     * @return the formatted price
     */
    private String getFormattedPrice(Price price) {
        return priceFormatter.format(price);
    }

    private String getCompositeFareType(Composite composite) {
        // A composite without a fare type yields "", the same as having no composite.
        if (composite != null && composite.getFareType() != null) {
            return composite.getFareType();
        }
        return "";
    }

    private String getFormattedMaxActivations(ActivationDetails activationDetails) {
        if (activationDetails != null && activationDetails.getMaxActivations() != null) {
            // The count is rendered with plain toString, so 3 becomes "3" with no locale grouping.
            return activationDetails.getMaxActivations().toString();
        }
        return "";
    }

    /**
     * Factory which uses a DateFormat instance to construct a ConfigurableContentRenderer
     */
    public static class Factory {
        private final PriceFormatter priceFormatter;

        public Factory(PriceFormatter priceFormatter) {
            this.priceFormatter = priceFormatter;
        }

        /**
         * Create a new ConfigurableContentRenderer instance using the provided date format
         *
         * @param dateTimeFormat DateFormat to use for formatting dates
         * @return ConfigurableContentRenderer instance
         */
        ConfigurableContentRenderer create(DateFormat dateTimeFormat) {
            // Each call returns a new renderer that shares this factory's price formatter.
            return new ConfigurableContentRenderer(dateTimeFormat, priceFormatter);
        }
    }
}
