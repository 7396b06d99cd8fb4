/*
 * Storage keys shared by the age-gate reads and writes in AdvertisingDelegate.
 */
@file:JvmName("AdvertisingDelegateKt")

package co.evrato.fancompanion.ui.agegate

const val AGE_GATE_VERIFIED = "age_gate_verified"
const val IS_AGE_GATE_CHECKED = "is_age_gate_checked"
