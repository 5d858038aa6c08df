/*
 * Two-valued flag where YES has ordinal 0 and NO has ordinal 1.
 */
package com.zenbeto.ngdes.bean

enum class IsAuth{
    YES, NO;
}
