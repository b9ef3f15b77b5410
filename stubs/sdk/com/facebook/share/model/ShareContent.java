/*
 * Stand-in for Facebook Share's ShareContent: what a ShareDialog is shown with.
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
