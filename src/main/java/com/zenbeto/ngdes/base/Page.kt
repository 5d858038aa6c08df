/*
 * Holds the shared page size constant, 20.
 */
package com.zenbeto.ngdes.base

object Page {

    const val PAGE_SIZE = 20

}
