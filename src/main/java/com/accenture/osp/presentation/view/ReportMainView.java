/*
 * Report main screen callbacks: error display, context, and a choice among final status items from
 * FinalAllResponse.
 */
package com.accenture.osp.presentation.view;

import android.content.Context;

import com.accenture.common.domain.entiry.response.FinalAllResponse;

import java.util.List;

public interface ReportMainView {

    void showError(String msg);

    void showSelectFinalStatus(List<FinalAllResponse.Body.FinalStatusInfoItem> finalList);

    Context context();
}
