package net.quaritor.mobicontrol.customattributes;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

import org.jetbrains.annotations.NotNull;

public class CustomAttributeManager {

    @Legacy
    static final String CUSTOM_ATTRIBUTE_NAME = "CustomAttr";

    private final SettingsStorage attributeStore;

    @Inject
    public CustomAttributeManager(@NotNull final SettingsStorage attributeStore) {
        this.attributeStore = attributeStore;
    }

    /**
     * Get a custom attribute.
     *
     * @param name name of the attribute.
     * @return value of the attribute, or an empty string if absent.
     */
    @NotNull
    public String getCustomAttribute(final String name) {
        // An absent value comes back as "" rather than null, so a caller cannot tell a missing
        // attribute from one stored as an empty string.
        return attributeStore.getValue(SettingsKey.forNameAndKey(CUSTOM_ATTRIBUTE_NAME, name)).getString().or("");
    }

    /**
     * Store a custom attribute.
     *
     * @param name name of the attribute.
     * @param value value of the attribute.
     */
    public void setCustomAttribute(@NotNull final String name, final String value) {
        attributeStore.putValue(SettingsKey.forNameAndKey(CUSTOM_ATTRIBUTE_NAME, name), SettingsValue.fromString(value));
    }

    /**
     * Get all collected custom attributes.
     *
     * @return {@link java.util.Map} of attributes.
     */
    @NotNull
    public Map<String, String> getCustomAttributes() {
        Map<String, String> attributeMap = new HashMap<>();

        for (String key : attributeStore.getSection(CUSTOM_ATTRIBUTE_NAME).getKeys()) {
            Optional<String> attribute = attributeStore.getValue(SettingsKey.forNameAndKey(CUSTOM_ATTRIBUTE_NAME,
                    key)).getString();
            if (attribute.isPresent()) {
                attributeMap.put(key, attribute.get());
            }
        }

        return attributeMap;
    }
}
