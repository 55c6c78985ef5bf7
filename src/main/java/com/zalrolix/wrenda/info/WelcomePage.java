/*
 * Plain data holder with two public string fields and no behaviour.
 */
package com.zalrolix.wrenda.info;

/**
 * One page of the welcome carousel, as /photobook/welcome serves it.
 */
public class WelcomePage {
    public String image;
    public String text;
}
