/*
 * Stand-in for BGA QRCode's cn.bingoogolapple.qrcode.core.BarcodeType (not served by any
 * registry): which codes the scanner decodes.
 */
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ONLY_QR_CODE
}
