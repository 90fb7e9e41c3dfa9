/*
 * Holds the switch that lets StoreFirstInstallDateOnDeviceHelper write its date file.
 */
@file:JvmName("StoreFirstInstallDateOnDeviceHelperKt")

package net.selvalix.elf.main

val DO_WRITE_JOURNEY_START_DATE = false
