package com.app;

/**
 * Reported when the omnibox could not place its cursor after the URL.
 */
public class UrlSelectionException extends Exception {
    public UrlSelectionException(String url, Exception cause) {
        super(url, cause);
    }
}
