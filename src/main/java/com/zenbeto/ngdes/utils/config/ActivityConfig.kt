/*
 * String keys shared across the app, each equal to its own name.
 */
package com.zenbeto.ngdes.utils.config

const val IDENTIFICATION = "IDENTIFICATION"
const val TAG_SPOT = "TAG_SPOT"
const val TAG_INSTRUMENT = "TAG_INSTRUMENT"
