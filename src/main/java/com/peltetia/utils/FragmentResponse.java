/*
 * Carries the two calls that HostActivity forwards to the fragment on screen: a new "list"/"grid"
 * value and the label of a picked category.
 */
package com.peltetia.utils;

/**
 * Implemented by every fragment; the hosting activity keeps the fragment on screen as its
 * delegate and forwards the top bar and sliding menu choices to it.
 */
public interface FragmentResponse {

    void changeLayout(String type);

    void changeCategory(String category);
}
