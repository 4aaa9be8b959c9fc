/*
 * Invoice-audit callbacks on top of AuditBaseView: VIN, invoice date, invoice text with source,
 * status and expected format, error memos, a date prompt, remark and dealer.
 */
package com.accenture.dealer.presentation.view;

public interface AuditInvoiceView extends AuditBaseView {
    void setVin(String vin);

    void renderVin(String vin);

    void renderInvoiceDate(String date);

    void renderInvoiceContent(String titleContent, String rightContent, int source, int status, String correctFormat);

    void showErrorContent(String memo, String audit);

    void showSelectDate(String date, String checkDate);

    void renderRemark(String remark);

    void renderDealer(String name, String id);
}
