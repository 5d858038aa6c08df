/*
 * Subclasses FileProvider without changing any of its behavior.
 */
package com.zenbeto.ngdes

import androidx.core.content.FileProvider

class MyFileProvider : FileProvider()
