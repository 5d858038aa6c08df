/*
 * A request body that wraps one value of type T under data.
 */
package com.zenbeto.ngdes.apis.network

class SingleParam<T>(val data: T)
