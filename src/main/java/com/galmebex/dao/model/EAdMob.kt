/*
 * Seven constants, each carrying its own name in lowercase in value, for example AD_HOME to
 * "ad_home".
 */
package com.galmebex.dao.model

enum class EAdMob(val value: String) {
    AD_HOME("ad_home"),
    AD_DEALS("ad_deals"),
    AD_BRANDS("ad_brands"),
    AD_USER("ad_user"),
    AD_LOGIN("ad_login"),
    AD_DEAL_DETAIL("ad_deal_detail"),
    AD_BRAND_DETAIL("ad_brand_detail")

}
