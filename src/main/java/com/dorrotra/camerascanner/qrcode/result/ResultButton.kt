/*
 * Holds the data for one scan-result button: its action type, icon resource and label.
 */
package com.dorrotra.camerascanner.qrcode.result

data class ResultButton(val type: ResultButtonType,
                        val icon: Int,
                        val name: String)
