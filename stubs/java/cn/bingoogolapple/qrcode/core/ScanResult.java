/*
 * Stand-in for BGA QRCode's cn.bingoogolapple.qrcode.core.ScanResult (not served by any
 * registry): the text decoded from one preview frame.
 */
package cn.bingoogolapple.qrcode.core;

public class ScanResult {
    public final String result;

    public ScanResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
