/*
 * Replacement for card-stack-view's StackFrom: to which side the cards under the top one peek out.
 */
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None, Top, Bottom
}
