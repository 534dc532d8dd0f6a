/*
 * Declares the mutable custom main color pair that theme items expose.
 */
package com.synevik.library.core.options.design

interface HcThemeItem {
    var usesCustomMainColor: Boolean
    var customMainColor: Int?
}
