/*
 * Invoice audit tab contract: dealer, VIN, invoice date, picture and content rendering, a date
 * picker request, and an error display that resetErrorContent clears.
 */
package com.accenture.auditor.presentation.view;

public interface AuditInvoiceView extends AuditBaseView {

    void setVin(String vin);

    void renderDealer(String dealerName, String dealerCode);

    void renderVin(String vin);

    void showErrorContent(String reason, String errorValue);

    void resetErrorContent();

    void showSelectDate(String format, String dateStr);

    void renderInvoiceDate(String date);

    void renderInvoicePic(String invoicePic);

    void renderInvoiceContent(String content, String picId, int status, int index);

}
