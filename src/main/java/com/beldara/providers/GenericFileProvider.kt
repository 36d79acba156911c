/*
 * Subclasses the AndroidX FileProvider unchanged, inheriting all its behavior.
 */
package com.beldara.providers

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
