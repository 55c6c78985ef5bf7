/*
 * Lists the caption font families, with only Arial, and the name string that each one carries.
 */
package com.zalrolix.screens.mydeals.upsell.product.mug.model;

public class MugCaption {
    public enum FontFamily {
        Arial("Arial");

        private final String value;

        FontFamily(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
