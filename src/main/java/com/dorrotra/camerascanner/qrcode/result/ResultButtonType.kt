/*
 * Lists the kinds of action a scan-result button can stand for.
 */
package com.dorrotra.camerascanner.qrcode.result

enum class ResultButtonType {
    WebSearch,
    CommoditySearch,
    Share,
    CallUp,
    AddContact,
    SendMail
}
