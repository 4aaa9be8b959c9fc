/*
 * Adds to AuditBaseView the invoice tab callbacks: dealer and VIN display, invoice content and
 * date, a date selection request for a VIN, and error content.
 */
package com.accenture.osp.presentation.view;

public interface AuditInvoiceView extends AuditBaseView{

    void renderDealer(String dealer, String dealerCode);

    void renderVin(String vin);

    void setVin(String vin);

    void renderInvoiceContent(String filename,String time,int status,int photo);


    void renderInvoiceDate(String invoiceTime);

    void showSelectDate(String carVin, String invoiceTime);

    void showErrorContent(String content, String time);

}
