/*
 * Checks that a map entry overrides a default, that a set property is split on commas, trimmed and
 * de-duplicated (" a, b,a " gives {a, b}), and that other keys keep defaults such as UTF-8.
 */
package com.vaadin.source2source;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PluginPropertiesTest {

    @Test
    void mapEntryOverridesDefaultAndSetsAreTrimmed() {
        PluginProperties.setProperties(
                PluginProperties.defaultProperties(Map.of(PluginProperties.EXCLUDED_PACKAGES, " a, b,a ")));
        assertEquals(Set.of("a", "b"), PluginProperties.getSet(PluginProperties.EXCLUDED_PACKAGES));
        assertEquals("UTF-8", PluginProperties.get(PluginProperties.JAVA_SOURCE_ENCODING));
    }
}
