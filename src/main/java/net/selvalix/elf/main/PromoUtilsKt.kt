/*
 * Defines the top-level constants that PromoUtils uses: package names of related apps and the
 * Kindle store URL of this app. The @file:JvmName annotation makes these visible to Java as the
 * class PromoUtilsKt.
 */
@file:JvmName("PromoUtilsKt")

package net.selvalix.elf.main

private const val emailDC = "support@studio.example"

private const val APP_PACKAGE_FARM = "net.selvalix.farm"
/**
 * Equals the farm package, so Amazon links open this app's own listing.
 */
public const val AMAZON_PACKAGE_NAME = APP_PACKAGE_FARM

public const val APP_PACKAGE_ELF_ADVENTURE_PAID = "com.dancingsquirrel.giant"
public const val APP_PACKAGE_ELF_ADVENTURE_FREE = "com.dancingsquirrel.elf"
public const val APP_PACKAGE_IXIMIXI_XMAS_FREE = "net.selvalix.ixixmas"
public const val APP_PACKAGE_ZWUGGELS_PAID = "com.zwuggels.beach"


public const val URL_TO_APP_IN_KINDLE_STORE = "http://www.amazon.com/gp/mas/dl/android?p=net.selvalix.farm&ref=mas_pm_net.selvalix.farm/"
